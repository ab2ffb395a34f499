/*
 * Turns a message with what 1111 into an "alarm_killed" broadcast sent through the full-screen
 * alert. The message carries an alarm id in arg1 and minutes in arg2, and the broadcast repeats
 * them under "id" and "timeMinute"; other message codes are ignored.
 */
package com.lanlerio.quicktimer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AlarmKilledHandler extends Handler {
    /**
     * Held weakly so a queued message does not keep the alert alive; once the alert is collected,
     * the message is dropped.
     */
    private final WeakReference <AlarmAlertFullScreen> screenRef;
    AlarmKilledHandler(AlarmAlertFullScreen s) {
        screenRef = new WeakReference <> (s);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1111:
                Alarm alarm = new Alarm();
                alarm.id = message.arg1;
                alarm.minutes = message.arg2;
                AlarmAlertFullScreen screen = screenRef.get();
                if (screen != null) {
                    Intent intent = new Intent("alarm_killed");
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("timeMinute", alarm.minutes);
                    screen.sendBroadcast(intent);
                }
        }
    }
}
