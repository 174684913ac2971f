package ralveno.notificationlog.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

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
        Notify n = notify(app, title, "text", "01/02/2026 01:05:09 PM");
        new Data(context, n).save();
        return n;
    }

    private String titles(ArrayList<Notify> list) {
        StringBuilder sb = new StringBuilder();
        for (Notify n : list) sb.append(n.getApp()).append(':').append(n.getTitle()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void readIsNewestFirstAndGroupedGivesOneRowPerApp() {
        save("a", "one");
        save("b", "two");
        save("a", "three");
        Data data = new Data(context, new Notify());
        assertEquals("a:three b:two a:one", titles(data.read()));
        assertEquals("text", data.read().get(0).getInfo());
        assertEquals("01/02/2026 01:05:09 PM", data.read().get(0).getDate());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_groupnoti", true).commit();
        ArrayList<Notify> grouped = data.read();
        assertEquals(2, grouped.size());
        assertEquals(grouped.get(0).getApp().equals("a") ? "b" : "a", grouped.get(1).getApp());
    }

    @Test
    public void readByAllFindsOnlyTheSameRow() {
        Notify stored = save("a", "Bob");
        assertEquals(1, new Data(context, stored).readByAll().size());
        assertEquals(0, new Data(context, notify("a", "Bob", "text", "01/02/2026 01:05:10 PM")).readByAll().size());
        assertEquals(0, new Data(context, notify("b", "Bob", "text", stored.getDate())).readByAll().size());
        assertEquals(0, new Data(context, notify("a", "Bob", "other", stored.getDate())).readByAll().size());
        assertEquals(0, new Data(context, notify("a", "Rob", "text", stored.getDate())).readByAll().size());
    }

    @Test
    public void deleteDeleteByAppAndDeleteAll() {
        save("a", "one");
        save("a", "two");
        save("b", "three");
        Data data = new Data(context, new Notify());
        int newest = data.read().get(0).getId();
        assertEquals(1, data.delete(newest));
        assertEquals("a:two a:one", titles(data.read()));
        save("b", "four");
        assertEquals(2, data.deleteByApp("a"));
        assertEquals("b:four", titles(data.read()));
        assertEquals(1, data.deleteAll());
        assertEquals(0, data.read().size());
    }

    @Test
    public void saveExcludeIsReadBack() {
        assertEquals(0, new Data(context, new Notify()).readByExcludedApps().size());
        new Data(context, notify("com.spam", null, null, null)).saveExclude();
        ArrayList<Priori> excluded = new Data(context, new Notify()).readByExcludedApps();
        assertEquals(1, excluded.size());
        assertEquals("com.spam", excluded.get(0).getApp());
    }

    @Test
    public void prioriDaoSaveReadAndDelete() {
        Priori p = new Priori();
        p.setApp("a");
        p.setKeywrds("urgent");
        new PrioriDao(context, p).save();
        p.setApp("b");
        new PrioriDao(context, p).save();
        save("a", "one");
        save("a", "two");

        PrioriDao dao = new PrioriDao(context, new Priori());
        assertEquals("urgent", dao.readByApp("a").get(0).getKeywrds());
        assertEquals(0, dao.readByApp("c").size());
        assertEquals(2, dao.readCoreByApp("a").size());
        assertEquals(1, dao.deleteByName("a"));
        assertEquals(0, dao.readByApp("a").size());
        assertEquals(1, dao.readByApp("b").size());
        assertEquals(1, dao.delete());
        assertEquals(0, dao.readByApp("b").size());
        assertEquals(2, dao.readCoreByApp("a").size());
    }

    private long rows(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME)
                + DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME2)
                + DatabaseUtils.queryNumEntries(db, DbManager.TABLE_NAME_EX);
    }

    @Test
    public void upgradeAndDowngradeRecreateEmptyTables() {
        DbManager manager = new DbManager(context);
        for (int version : new int[]{DbManager.DATABASE_VERSION + 1, DbManager.DATABASE_VERSION - 1}) {
            save("a", "one");
            Priori p = new Priori();
            p.setApp("a");
            new PrioriDao(context, p).save();
            new Data(context, notify("a", null, null, null)).saveExclude();
            SQLiteDatabase db = manager.getWritableDatabase();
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
