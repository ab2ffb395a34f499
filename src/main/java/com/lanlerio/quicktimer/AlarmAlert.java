package com.lanlerio.quicktimer;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

/**
 * Timer alert shown while the device is not locked. Back dismisses it, and
 * once the keyguard comes up it hands over to AlarmAlertFullScreen.
 */
public class AlarmAlert extends AlarmAlertFullScreen {

    private final Handler keyguardHandler;
    private int retryCount;
    private Alarm alarm2;
    private final int maxRetries;

    private final BroadcastReceiver screenOffReceiver;

    public AlarmAlert() {
        maxRetries = 5;
        this.keyguardHandler = new KeyguardHandler(this);
        this.screenOffReceiver = new KeyguardReceiver(this);
    }

    /**
     * Called from the keyguard handler and receiver. While the keyguard is not yet up, it
     * re-checks every 500 ms; once it is up or the retries run out, the full-screen alert takes
     * over.
     */
    final void retryAlert(KeyguardManager km) {
        if (!km.inKeyguardRestrictedInputMode()
                && shouldRetry()) {
            // shouldRetry is called a second time here, so each pass uses two counts and only
            // about three re-checks happen before the hand-off.
            if (shouldRetry()) {
                this.keyguardHandler.sendMessageDelayed(this.keyguardHandler.obtainMessage(0, km), 500L);
                return;
            }
        }
        Intent fullScreenIntent = new Intent(this, AlarmAlertFullScreen.class);

        fullScreenIntent.putExtra("id", alarm.id);
        fullScreenIntent.putExtra("timeMinute", alarm.minutes);
        // The flag makes the full-screen activity skip turning the screen on, since the screen has
        // just gone off.
        fullScreenIntent.putExtra("screen_off", true);

        startActivity(fullScreenIntent);
        // Finishing leaves the full-screen activity as the only alert for this alarm.
        // The alarm goes on there, so onDestroy must not report it to the widget as ended.
        alarmActive = false;
        finish();
    }

    private boolean shouldRetry() {
        // Post-increment: the count goes up on every call, true or false.
        return this.retryCount++ < maxRetries;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // SCREEN_OFF is the trigger for checking whether the keyguard has come up.
        registerReceiver(this.screenOffReceiver,
                new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(this.screenOffReceiver);
        // Drops any pending keyguard re-check so it cannot fire after the activity is gone.
        this.keyguardHandler.removeMessages(0);
    }
}
