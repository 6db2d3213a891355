/*
 * Hosts the preferences fragment and listens to the default shared preferences while in the
 * foreground. When the font or size setting changes, it updates that list preference's summary and
 * refreshes the preview row. On pause it also writes "was-last-activity-main" as false into the
 * "user-preferences" file.
 */
package com.lantelor.texthearpersonal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{


    PreferencesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        fragment = new PreferencesFragment();
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment).commit();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Paired with the registration in onResume, so change callbacks arrive only while this
        // activity is resumed.
        PreferenceManager.getDefaultSharedPreferences( this ).unregisterOnSharedPreferenceChangeListener(this);

        SharedPreferences t_pref = this.getApplicationContext().getSharedPreferences("user-preferences", MODE_PRIVATE);
        SharedPreferences.Editor t_editor = t_pref.edit();
        t_editor.putBoolean("was-last-activity-main", false);
        // commit writes synchronously, so the flag is on disk before onPause returns.
        t_editor.commit();
    }

    @Override
    protected void onResume(){
        super.onResume();

        PreferenceManager.getDefaultSharedPreferences( this ).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are matched against string resources, and these must equal the literal keys
        // CEditText reads, or the preview will not change.
        if (key.equals(getResources().getString(R.string.key_text_type)) || key.equals(getResources().getString(R.string.key_text_size))) {
            ListPreference p = (ListPreference) fragment.findPreference(key);
            // getEntry returns the display label of the newly stored value; the preview row, found
            // by its literal key, then re-reads the preferences.
            p.setSummary(p.getEntry());
            ((PreviewPreference) fragment.findPreference("key_example_text")).refresh();
        }
    }
}
