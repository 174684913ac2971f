/*
 * Robolectric tests for the notification database. One test checks that Data.readByAll matches a
 * saved notification only when app, title, info and date all equal it. The other checks that
 * DbManager's upgrade and downgrade both leave its tables empty. Rows are written through Data and
 * PrioriDao using the shared application context.
 */
package ralveno.notificationlog.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static Notify notify(String app, String title, String info, String date) {
        Notify n = new Notify();
        n.setApp(app);
        n.setTitle(title);
        n.setInfo(info);
        n.setDate(date);
        return n;
    }

    private Notify save(String app, String title) {
        // Info and date are fixed, so each lookup below can change exactly one field against the
        // stored row.
        Notify n = notify(app, title, "text", "01/02/2026 01:05:09 PM");
        new Data(context, n).save();
        return n;
    }

    @Test
    public void readByAllFindsOnlyTheSameRow() {
        Notify stored = save("a", "Bob");
        assertEquals(1, new Data(context, stored).readByAll().size());
        // The date is one second later than the stored one, so even a near match on date must give
        // no result.
        assertEquals(0, new Data(context, notify("a", "Bob", "text", "01/02/2026 01:05:10 PM")).readByAll().size());
        assertEquals(0, new Data(context, notify("b", "Bob", "text", stored.getDate())).readByAll().size());
        assertEquals(0, new Data(context, notify("a", "Bob", "other", stored.getDate())).readByAll().size());
        assertEquals(0, new Data(context, notify("a", "Rob", "text", stored.getDate())).readByAll().size());
    }

    /**
     * Sums the row counts of TABLE_NAME, TABLE_NAME_PRIORI and TABLE_NAME_EX, so one total shows
     * whether any table still holds data.
     */
    private long rows(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME)
                + DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME_PRIORI)
                + DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME_EX);
    }

    @Test
    public void upgradeAndDowngradeRecreateEmptyTables() {
        DbManager manager = new DbManager(context);
        // Runs twice, once with a version one above the current one and once one below. Rows are
        // saved again on each pass because the previous pass emptied the tables.
        for (int version : new int[]{DbManager.DATABASE_VERSION + 1, DbManager.DATABASE_VERSION - 1}) {
            save("a", "one");
            Priori p = new Priori();
            p.setApp("a");
            new PrioriDao(context, p).save();
            new Data(context, notify("a", null, null, null)).saveExclude();
            SQLiteDatabase db = manager.getWritableDatabase();
            // The three saves above must give three rows in total before the schema change.
            assertEquals(3, rows(db));
            if (version > DbManager.DATABASE_VERSION) {
                manager.onUpgrade(db, DbManager.DATABASE_VERSION, version);
            } else {
                manager.onDowngrade(db, DbManager.DATABASE_VERSION, version);
            }
            assertEquals(0, rows(db));
            db.close();
        }
    }
}
