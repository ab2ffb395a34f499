package com.lanlerio.quicktimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void tappingTheLaunchScreenOpensTheFivePreferences() {
        launchActivity launch = Robolectric.buildActivity(launchActivity.class).setup().get();
        ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0).performClick();

        Intent opened = shadowOf(launch).getNextStartedActivity();
        assertEquals(QTPrefActivity.class.getName(), opened.getComponent().getClassName());
        QTPrefActivity prefs = Robolectric.buildActivity(QTPrefActivity.class, opened).setup().get();
        assertEquals("3", ((ListPreference) prefs.findPreference("qt_volume")).getValue());
        assertEquals("1", ((ListPreference) prefs.findPreference("qt_trans")).getValue());
        assertEquals(true, ((CheckBoxPreference) prefs.findPreference("qt_vibrate")).isChecked());
        assertEquals(true, ((CheckBoxPreference) prefs.findPreference("qt_remaining")).isChecked());
        assertEquals(false, ((CheckBoxPreference) prefs.findPreference("qt_opaque")).isChecked());
    }
}
