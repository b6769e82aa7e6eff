/*
 * Hosts the settings screen, building its preference list from an XML resource only after the base
 * activity is created, so the list has a screen to attach to.
 */
package com.brimelio.barometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.preferences and saves each change to the default shared preferences, which
 * BarometerAppActivity.getSettings reads when the main screen starts again.
 */
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
