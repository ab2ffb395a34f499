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
            // The z-axis acceleration; the screen's referenceZ gives the sign that flips are
            // counted against.
            float z = event.values[2];

            // A reference of exactly 0 is treated as unset, so the next reading becomes the
            // reference.
            if (screen.referenceZ == 0) {
                screen.referenceZ = z;
            } else if (screen.referenceZ * z < 0) {
                screen.repeatCount++;
                // The count resets at 20 whichever direction the flip goes; only a negative final
                // value snoozes.
                if (screen.repeatCount == 20) {
                    screen.referenceZ = z;
                    screen.repeatCount = 0;
                    if (z > 0) {

                    } else if (z < 0) {
                        screen.dismissAlarm(screen, false, true);
                    }
                }
            } else {
                // A reading with the same sign as the reference breaks the streak and becomes the
                // new reference.
                if (screen.repeatCount > 0) {
                    screen.referenceZ = z;
                    screen.repeatCount = 0;
                }
            }
        }
    }
}
