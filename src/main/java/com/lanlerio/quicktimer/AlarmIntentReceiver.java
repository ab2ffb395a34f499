/*
 * Turns a broadcast's "id" and "timeMinute" extras into an Alarm. When the id matches the alarm
 * the full-screen alert is showing, that alert is dismissed; otherwise the intent goes to
 * sendAlternativeIntent.
 */
package com.lanlerio.quicktimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlarmIntentReceiver extends BroadcastReceiver {
    final AlarmAlertFullScreen screen;

    AlarmIntentReceiver(AlarmAlertFullScreen alarmAlertFullScreen) {
        screen = alarmAlertFullScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm alarm = new Alarm();
        // A missing "id" gives -1, which takes the dismiss branch only if the shown alarm's id is
        // also -1.
        alarm.id = intent.getIntExtra("id", -1);
        alarm.minutes = intent.getIntExtra("timeMinute", 0);
        if (screen.alarm.id == alarm.id) {
            // the shown alarm itself was toggled: dismiss it
            screen.dismissAlarm(context, true, false);
        } else {
            screen.sendAlternativeIntent(context, intent, alarm);
        }
    }
}
