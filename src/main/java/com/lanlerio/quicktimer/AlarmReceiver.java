/*
 * Turns the AlarmManager broadcast into an alert screen. It takes the wake lock, closes system
 * dialogs and starts AlarmAlertFullScreen when the keyguard restricts input, or AlarmAlert
 * otherwise, copying id and timeMinute across. An "alarm_killed" action only builds a local Alarm
 * and starts nothing, and a null intent is ignored.
 */
package com.lanlerio.quicktimer;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the timer alarm broadcast and opens the matching alert activity,
 * passing the alarm id and minutes through.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    public void onReceive(Context paramContext, Intent paramIntent)
    {
    	if (null != paramIntent) {
            Alarm killedAlarm ;
            if ("alarm_killed".equals(paramIntent.getAction())) {
                killedAlarm = new Alarm();
                killedAlarm.id = paramIntent.getIntExtra("id", -1);
                killedAlarm.minutes = paramIntent.getIntExtra("timeMinute", 0);
            } else {
                WakeLockHelper.acquire(paramContext);
                paramContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Class<?> activeClass = (((KeyguardManager) paramContext.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) ? AlarmAlertFullScreen.class : AlarmAlert.class;

                Intent alarmIntent = new Intent(paramContext, activeClass);
                alarmIntent.putExtra("id", paramIntent.getIntExtra("id", -1));
                alarmIntent.putExtra("timeMinute", paramIntent.getIntExtra("timeMinute", 0));
                // NEW_TASK is needed to start an activity from a receiver context. NO_USER_ACTION
                // keeps onUserLeaveHint from firing in the activity being covered, so an alert
                // already on screen does not take its dismissOnPause path.
                int nFlags = Intent.FLAG_ACTIVITY_NO_USER_ACTION;
                nFlags |= Intent.FLAG_ACTIVITY_NEW_TASK;

                alarmIntent.setFlags(nFlags);
                paramContext.startActivity(alarmIntent);
            }
    	}
    }
}
