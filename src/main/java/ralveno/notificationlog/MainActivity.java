/*
 * Hosts the log, the priority list and the settings screens one at a time in fragment_container,
 * and the options menu switches between them. The log is placed only on a fresh start. The two
 * clear items act on storage directly. Clearing the log deletes the rows and then broadcasts "Msg"
 * locally so an open log list reloads. Clearing priorities deletes without broadcasting.
 */
package ralveno.notificationlog;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ralveno.notificationlog.dao.Data;
import ralveno.notificationlog.dao.PrioriDao;
import ralveno.notificationlog.fragments.NotiFrag;
import ralveno.notificationlog.fragments.PrioriOptions;
import ralveno.notificationlog.fragments.SettingsFrag;
import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;

/**
 * Launcher activity: hosts the log, the priority list and the settings in fragment_container.
 */

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A null state means a fresh start. After recreation the fragment manager restores the
        // fragment that was shown, and replacing it here would reset the screen to the log.
        if (savedInstanceState == null) {
            show(new NotiFrag());
        }
    }

    /**
     * Replace removes whatever fragment is in the container, and no back stack entry is added, so
     * Back does not return to the previous screen.
     */
    private void show(Fragment frag) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, frag).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_log:
                show(new NotiFrag());
                return true;
            case R.id.menu_priority:
                show(new PrioriOptions());
                return true;
            case R.id.menu_settings:
                show(new SettingsFrag());
                return true;
            case R.id.menu_clear_log:
                new Data(this, new Notify()).deleteAll();
                // NotiFrag reloads its list on "Msg".
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Msg"));
                return true;
            case R.id.menu_clear_priority:
                new PrioriDao(this, new Priori()).delete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
