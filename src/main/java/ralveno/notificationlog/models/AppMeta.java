/*
 * Plain holder pairing an app's display name with its package name, with package-private fields
 * and accessors that do no checking.
 */
package ralveno.notificationlog.models;

public class AppMeta {
    String appName;
    String appPkg;
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }
}
