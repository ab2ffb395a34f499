package com.lanlerio.quicktimer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeListener implements SensorEventListener {
    final AlarmAlertFullScreen screen;

    ShakeListener(AlarmAlertFullScreen alarmAlertFullScreen) {
        screen = alarmAlertFullScreen;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Counts sign changes of the z-axis value; after 20 of them ending
        // on a negative value the alarm is dismissed with snooze.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The z-axis acceleration is stored in a field named volumeLevel; it works as the
            // reference sign for counting flips.
            float volume = event.values[2];

            // A reference of exactly 0 is treated as unset, so the next reading becomes the
            // reference.
            if (screen.volumeLevel == 0) {
                screen.volumeLevel = volume;
            } else if (screen.volumeLevel * volume < 0) {
                screen.repeatCount++;
                // The count resets at 20 whichever direction the flip goes; only a negative final
                // value snoozes.
                if (screen.repeatCount == 20) {
                    screen.volumeLevel = volume;
                    screen.repeatCount = 0;
                    if (volume > 0) {

                    } else if (volume < 0) {
                        screen.dismissAlarm(screen, false, true);
                    }
                }
            } else {
                // A reading with the same sign as the reference breaks the streak and becomes the
                // new reference.
                if (screen.repeatCount > 0) {
                    screen.volumeLevel = volume;
                    screen.repeatCount = 0;
                }
            }
        }
    }
}
