/*
 * On any broadcast it receives, looks up the system KeyguardManager and passes it to retryAlert on
 * the owning alert, the same entry point KeyguardHandler uses for queued messages.
 */
package com.lanlerio.quicktimer;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KeyguardReceiver extends BroadcastReceiver {
    final AlarmAlert alert;

    KeyguardReceiver(AlarmAlert a) {
        alert = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        alert.retryAlert(keyguardManager);
    }
}
