/*
 * Shows the switches from R.xml.preferences; PreferenceFragment writes their values to the default
 * shared preferences, where the tests read pref_groupnoti.
 */
package ralveno.notificationlog.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import ralveno.notificationlog.R;

/**
 * Fragment for the settings: pref_groupnoti and pref_24hrtime
 */

public class SettingsFrag extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
