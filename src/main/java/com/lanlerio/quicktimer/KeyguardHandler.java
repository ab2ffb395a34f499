/*
 * Hands a queued message's obj, which must be a KeyguardManager, to retryAlert on the owning
 * alert, the same call KeyguardReceiver makes.
 */
package com.lanlerio.quicktimer;

import android.app.KeyguardManager;
import android.os.Handler;
import android.os.Message;

class KeyguardHandler extends Handler {
    final AlarmAlert alert;

    KeyguardHandler(AlarmAlert a) {
        alert = a;
    }

    @Override
    public void handleMessage(Message message) {
        alert.retryAlert((KeyguardManager) message.obj);
    }
}
