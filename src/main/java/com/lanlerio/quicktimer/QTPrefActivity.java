package com.lanlerio.quicktimer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that AlarmKlaxon and the widget read: qt_volume, qt_vibrate, qt_remaining,
 * qt_trans and qt_opaque.
 */
public class QTPrefActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
