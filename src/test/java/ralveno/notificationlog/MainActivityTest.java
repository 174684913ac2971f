/*
 * Drives MainActivity under Robolectric against the app's real database. Rows are seeded through
 * Data and PrioriDao, and fake packages through the shadow package manager. Each test grants or
 * withholds listener access and starts the activity. It then idles the main looper after every
 * action, so posted work and broadcasts run before any assertion. cards lays out the RecyclerView
 * so its card views exist to inspect, and the static helpers are shared with NotiListenerTest. The
 * tests cover card rendering, the permission dialog, both settings, each card menu action, the
 * clear items and the priority list.
 */
package ralveno.notificationlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ralveno.notificationlog.dao.Data;
import ralveno.notificationlog.dao.DaoTest;
import ralveno.notificationlog.dao.PrioriDao;
import ralveno.notificationlog.fragments.NotiFrag;
import ralveno.notificationlog.fragments.PrioriOptions;
import ralveno.notificationlog.fragments.SettingsFrag;
import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stored date in the 12-hour pattern NotiListener writes. With 24-hour time on, it is expected
     * to show as 13:05:09.
     */
    private static final String DATE = "01/02/2026 01:05:09 PM";

    /**
     * Lists this app's listener in the secure setting of enabled notification listeners, so the
     * activity finds access granted and shows no permission dialog.
     */
    static void grantAccess(Application app) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotiListener.class).flattenToString());
    }

    /**
     * setup runs the activity through its lifecycle until it is visible. Idling then runs the work
     * it posted to the main thread before the caller asserts.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A RecyclerView creates child views only during layout. So it is measured with unspecified
     * specs and laid out in a 480 by 2000 box, and getChildCount then counts the cards that fit.
     */
    static RecyclerView cards(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.cardList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void save(String pkg, String title, String info) {
        new Data(app, DaoTest.notify(pkg, title, info, DATE)).save();
    }

    /**
     * Stores a priority entry for the package. Cards from that app show the star, as the first
     * test checks.
     */
    private void monitor(String pkg) {
        Priori p = new Priori();
        p.setApp(pkg);
        new PrioriDao(app, p).save();
    }

    /**
     * Registers a fake package with the given label and flags. The priority list test uses the
     * flags to tell plain system apps from updated ones.
     */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Three rows from two apps, com.chat twice, with com.mail saved last so it is the newest.
     */
    private MainActivity startWithTwoApps() {
        grantAccess(app);
        save("com.chat", "one", "text");
        save("com.chat", "two", "text");
        save("com.mail", "three", "text");
        return start();
    }

    private Object fragment(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicking a card opens a popup menu. The ListView is found inside the popup content and the
     * item with the wanted id is clicked; if no item has that id, nothing is clicked.
     */
    private void clickCardMenu(MainActivity activity, int position, int itemId) {
        cards(activity).getChildAt(position).performClick();
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void startShowsTheLogNewestFirst() {
        grantAccess(app);
        save("com.chat", "A title of twenty-two", "A text that is longer than thirty-five chars");
        // Saved after the com.chat row, so it must be the first card. Its null title and text are
        // expected to show as No Info, and its date, which is not in the 12-hour pattern, as the
        // raw string.
        new Data(app, DaoTest.notify("com.mail", null, null, "01/02/2026 01:05:09 nachm.")).save();
        monitor("com.chat");
        MainActivity activity = start();

        assertTrue(fragment(activity) instanceof NotiFrag);
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView list = cards(activity);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals("No Info", text(newest, R.id.vTitle));
        assertEquals("No Info", text(newest, R.id.vInfo));
        assertEquals("01/02/2026 01:05:09 nachm.", text(newest, R.id.vDate));
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.star).getVisibility());
        // The expected strings keep the first 17 title characters and the first 35 text
        // characters, each followed by three dots.
        assertEquals("A title of twenty...", text(older, R.id.vTitle));
        assertEquals("A text that is longer than thirty-f...", text(older, R.id.vInfo));
        assertEquals(DATE, text(older, R.id.vDate));
        // Only com.chat was monitored, so only the older card shows the star.
        assertEquals(View.VISIBLE, older.findViewById(R.id.star).getVisibility());
    }

    @Test
    public void permissionDialogUntilAccessIsGranted() {
        // NotificationManagerCompat keeps the last list it read while the setting is missing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one expected to open the notification listener settings
        // screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsGroupTheLogAndShowTwentyFourHourTime() {
        MainActivity activity = startWithTwoApps();
        RecyclerView left = cards(activity);
        // The log's list and adapter are kept. They check that a Msg broadcast after leaving the
        // log does not swap the detached list's adapter.
        RecyclerView.Adapter<?> shown = left.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Msg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, left.getAdapter());
        PreferenceFragment settings = (SettingsFrag) fragment(activity);
        ListView prefs = settings.getView().findViewById(android.R.id.list);
        // Both switches start off and each click turns one on, so grouping and 24-hour time both
        // end up enabled.
        for (int i = 0; i < 2; i++) {
            assertFalse(((SwitchPreference) prefs.getAdapter().getItem(i)).isChecked());
            prefs.performItemClick(null, i, 0);
        }

        shadowOf(activity).clickMenuItem(R.id.menu_log);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = cards(activity);
        // Grouped by app, the three rows give two cards titled with their counts: com.mail has one
        // and com.chat has two. The time shows in 24-hour form.
        assertEquals(2, list.getChildCount());
        assertEquals("three - (1)", text(list.getChildAt(0), R.id.vTitle));
        assertEquals("01/02/2026 13:05:09", text(list.getChildAt(0), R.id.vDate));
        assertTrue(text(list.getChildAt(1), R.id.vTitle).endsWith(" - (2)"));
    }

    @Test
    public void cardMenuOpensTheAppAndShowsItsPriority() {
        grantAccess(app);
        install("com.chat", "Chat", 0);
        ComponentName main = new ComponentName("com.chat", "com.chat.Main");
        // The activity gets a main/launcher filter so the package manager can resolve a launch
        // intent for com.chat, which menu1 is expected to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        save("com.chat", "one", "text");
        MainActivity activity = start();

        clickCardMenu(activity, 0, R.id.menu1);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // menu2 is expected to open the priority screen with the card's package passed as the app
        // argument.
        clickCardMenu(activity, 0, R.id.menu2);
        PrioriOptions priority = (PrioriOptions) fragment(activity);
        assertEquals("com.chat", priority.getArguments().getString("app"));
    }

    @Test
    public void cardMenuDeletesTheRowOrTheAppsRowsWhenGrouped() {
        MainActivity activity = startWithTwoApps();
        // Position 1 is the middle card, two, since the list runs newest first.
        clickCardMenu(activity, 1, R.id.menu3);
        RecyclerView list = cards(activity);
        // One row is gone from the adapter, and the remaining cards stay visible.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
        }
        Data data = new Data(app, new Notify());
        assertEquals(2, data.read().size());
        // The expected order leaves three first and one second, so exactly the row two was
        // deleted.
        assertEquals("one", data.read().get(1).getTitle());

        save("com.chat", "four", "text");
        // commit writes the preference synchronously, before the restarted activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_groupnoti", true).commit();
        activity = start();
        // With grouping on there is one card per app. The com.chat card's position comes from
        // whether the first row read belongs to com.chat, on the expectation that cards follow
        // read order.
        int chat = data.read().get(0).getApp().equals("com.chat") ? 0 : 1;
        clickCardMenu(activity, chat, R.id.menu3);
        // Deleting a grouped card removes every com.chat row, old and new, and leaves only the
        // com.mail row.
        assertEquals(1, data.read().size());
        assertEquals("com.mail", data.read().get(0).getApp());
    }

    @Test
    public void cardMenuExcludesTheApp() {
        grantAccess(app);
        save("com.chat", "one", "text");
        clickCardMenu(start(), 0, R.id.exclude);
        // The exclude item stores the card's package on the excluded list that NotiListener
        // checks.
        assertEquals("com.chat", new Data(app, new Notify()).readByExcludedApps().get(0).getApp());
    }

    @Test
    public void clearItemsEmptyTheLogAndThePriorityList() {
        grantAccess(app);
        save("com.chat", "one", "text");
        monitor("com.chat");
        MainActivity activity = start();
        assertEquals(1, cards(activity).getChildCount());
        shadowOf(activity).clickMenuItem(R.id.menu_clear_log);
        shadowOf(Looper.getMainLooper()).idle();
        // The clear item's Msg broadcast makes the open log reload, so no cards remain.
        assertEquals(0, cards(activity).getChildCount());
        assertEquals(0, new Data(app, new Notify()).read().size());
        shadowOf(activity).clickMenuItem(R.id.menu_clear_priority);
        assertEquals(0, new PrioriDao(app, new Priori()).readByApp("com.chat").size());
    }

    @Test
    public void priorityListFiltersAndMonitorsApps() throws InterruptedException {
        grantAccess(app);
        install("com.chat", "Chat", 0);
        install("com.gmail", "Gmail", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // A system app without the updated flag is expected to be left out of the list.
        install("com.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // Robolectric gives installed apps, this one too, no icon; Gmail's is not a bitmap.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.gmail", new ColorDrawable(Color.RED));
        // An 8 by 8 bitmap that the list is expected to show scaled to 60 pixels wide.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.chat",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_priority);
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((PrioriOptions) fragment(activity)).getView();
        ListView list = view.findViewById(R.id.listview);
        // The list also includes this app itself, under its own label, ahead of the installed
        // apps.
        assertEquals("[Notification Log, Chat, Gmail]", labels(list));
        ImageView chatIcon = row(list, 1).findViewById(R.id.alert_img);
        assertEquals(60, ((BitmapDrawable) chatIcon.getDrawable()).getBitmap().getWidth());

        ((EditText) view.findViewById(R.id.search)).setText("mail");
        // The filter result arrives asynchronously. So the loop sleeps 20 ms and idles up to 100
        // times, about two seconds, until one row remains.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Gmail]", labels(list));
        // Gmail has no priority entry yet, so its marker is hidden.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.imageView).getVisibility());

        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For an app without an entry, the Delete button is hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        ((EditText) dialog.findViewById(R.id.mon_keywords)).setText("urgent");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PrioriDao dao = new PrioriDao(app, new Priori());
        assertEquals("urgent", dao.readByApp("com.gmail").get(0).getKeywrds());
        // Saving the keywords creates the entry and shows the marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageView).getVisibility());

        list.performItemClick(null, 0, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening an existing entry shows Delete and the stored keywords.
        assertEquals("Delete", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("urgent", ((EditText) dialog.findViewById(R.id.mon_keywords)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving an existing entry updates it rather than adding a second one.
        assertEquals(1, dao.readByApp("com.gmail").size());

        list.performItemClick(null, 0, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog.
        assertEquals(1, dao.readByApp("com.gmail").size());

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.readByApp("com.gmail").size());
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, since this ListView is never
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String labels(ListView list) {
        // Joins each row's label into a bracketed, comma-separated string, like List.toString.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(text(row(list, i), R.id.alert_tv));
        }
        return sb.append(']').toString();
    }
}
