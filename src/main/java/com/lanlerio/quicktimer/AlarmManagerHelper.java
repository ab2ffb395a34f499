/*
 * Static helpers that link AlarmStore records to AlarmManager broadcasts aimed at AlarmReceiver.
 * scheduleAlarm marks the alarm set in the store, stores the start time and registers an RTC
 * wakeup at start plus minutes divided by timeUnitDivisor. cancelAlarm and cancelAllAlarms delete
 * store entries and cancel the matching PendingIntent, which buildAlarmIntent rebuilds the same
 * way each time. The getters that take an id read single store fields and fall back to -1, false
 * or 1 for unknown ids. onReceive does nothing.
 */
package com.lanlerio.quicktimer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class AlarmManagerHelper extends BroadcastReceiver {

    public void onReceive(Context paramContext, Intent paramIntent) {
    }

    /**
     * Stored minutes are divided by this before being added as calendar minutes, using integer
     * division: with 1, 15 minutes fire after 15; with 5, they fire after 3, and 7 minutes would
     * give 1.
     */
    public static int timeUnitDivisor = 1;

    /**
     * PendingIntent matching ignores extras, so cancel finds the scheduled intent by action,
     * component and request code even if enabled has changed since.
     */
    private static PendingIntent buildAlarmIntent(Context paramContext,
                                                  Alarm paramAlarm) {
        Intent localIntent = new Intent(paramContext, AlarmReceiver.class);
        localIntent.putExtra("id", paramAlarm.id);
        localIntent.putExtra("timeMinute", paramAlarm.minutes);
        localIntent.putExtra("isEnabled", paramAlarm.enabled);
        localIntent.setAction("com.example.quicktimer.ALARM_ALERT");
        // The alarm id is the request code, so each alarm keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT lets new extras replace old ones.
        return PendingIntent.getBroadcast(paramContext, paramAlarm.id, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only enabled alarms are deleted from the store and cancelled in AlarmManager; freeAlarms
     * runs even when listAlarms returns null.
     */
    public static void cancelAllAlarms(Context paramContext) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);
        List<Alarm> localAlarms = localAlarmStore.listAlarms();

        if (localAlarms != null) {
            for (Alarm alarm : localAlarms ) {
                if (alarm.enabled) {
                    localAlarmStore.deleteAlarm(alarm.id, true);
                    PendingIntent localPendingIntent = buildAlarmIntent(paramContext, alarm);
                    ((AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE)).cancel(localPendingIntent);
                }
            }
        }
        localAlarmStore.freeAlarms();
    }

    @SuppressLint({"NewApi"})
    public static void cancelAlarm(Context paramContext, int paramID, boolean resetMinutes) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);
        if (-1 != localAlarmStore.deleteAlarm(paramID, resetMinutes)) {
            Alarm alarm = localAlarmStore.getAlarm(paramID);
            if (alarm != null ){
                PendingIntent localPendingIntent = buildAlarmIntent(paramContext, alarm);
                ((AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE)).cancel(localPendingIntent);
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean toggleAlarm(Context paramContext, int paramID) {
        boolean isEnabled = false;
        Alarm localAlarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);

        if (localAlarm != null && localAlarm.minutes != 0) {
            if (localAlarm.enabled) {
                cancelAlarm(paramContext, paramID, true);
            }
            else {
                scheduleAlarm(paramContext, paramID);
                isEnabled = true;
            }
        }

        return isEnabled;
    }

    /**
     * Ids 5, 10, 15, 30 and 60 are the keys ProgressBarService has handlers for; baseMinutes is
     * set separately, e.g. id 5 gets 1 and id 10 gets 5.
     */
    public static void addDefaultAlarms(Context paramContext) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);

        Alarm alarm = new Alarm();
        alarm.id = 5;
        alarm.baseMinutes = 1;
        localAlarmStore.createAlarm(alarm);


        Alarm alarm2 = new Alarm();
        alarm2.id = 10;
        alarm2.baseMinutes = 5;
        localAlarmStore.createAlarm(alarm2);

        Alarm alarm3 = new Alarm();
        alarm3.id = 15;
        alarm3.baseMinutes = 15;
        localAlarmStore.createAlarm(alarm3);

        Alarm alarm4 = new Alarm();
        alarm4.id = 30;
        alarm4.baseMinutes = 30;
        localAlarmStore.createAlarm(alarm4);

        Alarm alarm5 = new Alarm();
        alarm5.id = 60;
        alarm5.baseMinutes = 60;
        localAlarmStore.createAlarm(alarm5);

    }

    @SuppressLint({"NewApi"})
    public static void scheduleAlarm(Context paramContext, int paramID) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);
        if (-1 != localAlarmStore.setAlarm(paramID)) {
            Alarm localAlarm = localAlarmStore.getAlarm(paramID);
            if (localAlarm != null) {
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTimeInMillis(System.currentTimeMillis());
                localAlarmStore.setTimestamp(paramID, localCalendar.getTimeInMillis());
                // The timestamp stored above is the start time, not the fire time.
                localCalendar.add(Calendar.MINUTE, localAlarm.minutes/timeUnitDivisor);

                PendingIntent localPendingIntent = buildAlarmIntent(paramContext, localAlarm);
                AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                    localAlarmManager.setExact(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), localPendingIntent);

                }
                else {
                    localAlarmManager.set(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), localPendingIntent);
                }
            }
        }
    }

    public static boolean hasAlarms(Context paramContext) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);
        return localAlarmStore.hasAlarms();
    }

    public static boolean isAlarmFlagged(Context paramContext, int paramID)
    {
        Alarm alarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);
        return (alarm != null && alarm.increment);
    }

    /**
     * Falls back to 1 when the id is unknown.
     */
    public static int getAlarmInterval(Context paramContext, int paramID)
    {
        Alarm alarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);
        return  (alarm != null) ? alarm.baseMinutes : 1;
    }

    public static boolean hasEnabledAlarms(Context paramContext) {
        return AlarmStore.getInstance(paramContext).hasEnabledAlarm();
    }
    /**
     * Returns the id itself when the alarm is enabled and -1 otherwise, so callers test the result
     * against -1 or against the id.
     */
    public static int getEnabledAlarmId(Context paramContext, int paramID) {
        int result = -1;
        Alarm alarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);
        if (alarm != null && alarm.enabled)
            result = paramID;

        return result;
    }


    public static int getAlarmMinutes(Context paramContext, int paramID) {
        int result = -1;
        Alarm alarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);
        if (alarm != null)
            result = alarm.minutes;

        return result;
    }


    /**
     * Returns -1 for unknown or disabled alarms, so ProgressBarService uses it as an enabled
     * check; otherwise returns the epoch-millisecond start time that scheduleAlarm stored.
     */
    public static long getAlarmStartTime(Context paramContext, int paramID) {
        long result = -1;
        Alarm alarm = AlarmStore.getInstance(paramContext).getAlarm(paramID);
        if (alarm != null && alarm.enabled)
            result = alarm.timestamp;

        return result;
    }

    public static void incrementAlarm(Context paramContext, int paramID) {
        AlarmStore localAlarmStore = AlarmStore.getInstance(paramContext);
        localAlarmStore.incrementValue(paramID);
    }
}
