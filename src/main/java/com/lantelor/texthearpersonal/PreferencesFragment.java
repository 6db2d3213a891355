/*
 * Inflates the preference hierarchy from the XML resource during onCreate, after the superclass
 * has set up the preference manager it needs.
 */
package com.lantelor.texthearpersonal;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings screen's preferences, from xml/preferences.
 */
public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
