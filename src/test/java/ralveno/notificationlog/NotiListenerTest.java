/*
 * Posts hand-built notifications straight into a NotiListener service while MainActivity shows the
 * log. The open list is refreshed through the listener's "Msg" broadcast. The test checks that an
 * identical repost is stored once and that an excluded package is dropped.
 */
package ralveno.notificationlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ralveno.notificationlog.dao.DaoTest;
import ralveno.notificationlog.dao.Data;

@RunWith(RobolectricTestRunner.class)
public class NotiListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the package as both package and op package, with id 1, no tag, zero uid, pid and score,
     * and the given post time.
     */
    private StatusBarNotification posted(String pkg, String title, String text, long time) {
        Notification notification = new Notification.Builder(app, "channel")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), time);
    }

    @Test
    public void postedNotificationsShowInTheOpenLogOnceAndNotForExcludedApps() {
        MainActivityTest.grantAccess(app);
        MainActivity activity = MainActivityTest.start();
        // Only the app field matters for an exclusion entry.
        new Data(app, DaoTest.notify("com.spam", null, null, null)).saveExclude();
        NotiListener listener = Robolectric.setupService(NotiListener.class);
        // A fixed post time makes the two pairs of posts identical and the expected date
        // reproducible.
        long time = 1767359109000L;

        listener.onNotificationPosted(posted("com.chat", "Hello", "it's me", time));
        listener.onNotificationPosted(posted("com.chat", "Hello", "it's me", time));
        listener.onNotificationPosted(posted("com.spam", "Buy", "now", time));
        // This post has null text and a post time one second later, so its card is the newest and
        // sits first.
        listener.onNotificationPosted(posted("com.mail", "Mail", null, time + 1000));
        listener.onNotificationPosted(posted("com.mail", "Mail", null, time + 1000));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = MainActivityTest.cards(activity);
        // Five posts give two cards, because the reposts and the excluded package add nothing.
        assertEquals(2, list.getChildCount());
        assertEquals("Mail", MainActivityTest.text(list.getChildAt(0), R.id.vTitle));
        assertEquals("No Info", MainActivityTest.text(list.getChildAt(0), R.id.vInfo));
        assertEquals("Hello", MainActivityTest.text(list.getChildAt(1), R.id.vTitle));
        assertEquals("it's me", MainActivityTest.text(list.getChildAt(1), R.id.vInfo));
        // The expected date uses the same pattern, locale and time zone as the listener, so the
        // check does not depend on the machine's zone.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(new Date(time)),
                MainActivityTest.text(list.getChildAt(1), R.id.vDate));
    }
}
