/*
 * Holds process-wide static values: the app name, outbound link strings, and two mutable ints that
 * any class can read or overwrite at any time.
 */
package ralveno.notificationlog.TokanData;

public class Glob {

	public static String app_name = "Notification History Log ";
	
	public static String GSM_link = "http://gcm.example/service/storeGCM/app";
	
	public static String app_link = "https://play.google.com/store/apps/details?id=ralveno.notificationlog&hl=en";
	public static String acc_link = "https://play.google.com/store/apps/developer?id=Example+Developer";
	
	public static String privacy_link = "http://privacy.example/";
	
	public static int position;
	
	public static int appID = 0;	
}
