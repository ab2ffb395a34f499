package com.lanlerio.quicktimer;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock for the whole alert: taken when the timer fires and by AlarmKlaxon, given back
 * when the klaxon stops.
 */
class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    static void acquire(Context context) {
        if (wakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "quicktimer:alert");
        wakeLock.acquire();
    }

    static void release() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
