/*
 * Keeps a per-minute tick running for each of the timer ids 5, 10, 15, 30 and 60, each with its
 * own static Handler and running flag. A "clicked" start command restarts that id's chain,
 * "toggled" stops it, and "restat_prog", which onCreate sends to itself, restarts chains for
 * enabled ids that are not running. Ticks are posted as ProgressBarUpdater runnables carrying
 * message code 666. onTimerTick handles that code by broadcasting "minute_elapsed" to
 * QsAppWidgetProvider and posting the next tick until the stored start time plus minutes is
 * reached. onDestroy clears all five handler queues.
 */
package com.lanlerio.quicktimer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class ProgressBarService extends Service {

    /**
     * These are static, so queued ticks belong to the class rather than to one service instance
     * until onDestroy clears them.
     */
    private static Handler fiveMinuteHandler = new Handler();
    private static Handler tenMinuteHandler = new Handler();
    private static Handler fifteenMinuteHandler = new Handler();
    private static Handler thirtyMinuteHandler = new Handler();
    private static Handler sixtyMinuteHandler = new Handler();
    BroadcastReceiver screenReceiver;
    private boolean fiveMinuteRunning = false;
    private boolean tenMinuteRunning = false;
    private boolean fifteenMinuteRunning = false;
    private boolean thirtyMinuteRunning = false;
    private boolean sixtyMinuteRunning = false;
    /**
     * The only ids the switches below know; any other value gets a null handler, no flag, and
     * false from isIntervalRunning.
     */
    private static final int[] intervalValues = {5, 10, 15, 30, 60};

    private Handler handlerForInterval(int anInterval) {
        Handler intervalHandler = null;

        switch (anInterval) {
            case 5:
                intervalHandler = fiveMinuteHandler;
                break;
            case 10:
                intervalHandler = tenMinuteHandler;
                break;
            case 15:
                intervalHandler = fifteenMinuteHandler;
                break;
            case 30:
                intervalHandler = thirtyMinuteHandler;
                break;
            case 60:
                intervalHandler = sixtyMinuteHandler;
                break;

        }
        return intervalHandler;
    }

    /**
     * The case 123456 sets all five flags in one call, as onCreate does to clear them.
     */
    private void setIntervalRunning(int anInterval, boolean anFlagValue) {
        switch (anInterval) {
            case 5:
                fiveMinuteRunning = anFlagValue;
                break;
            case 10:
                tenMinuteRunning = anFlagValue;
                break;
            case 15:
                fifteenMinuteRunning = anFlagValue;
                break;
            case 30:
                thirtyMinuteRunning = anFlagValue;
                break;
            case 60:
                sixtyMinuteRunning = anFlagValue;
                break;
            case 123456:
                fiveMinuteRunning = anFlagValue;
                tenMinuteRunning = anFlagValue;
                fifteenMinuteRunning = anFlagValue;
                thirtyMinuteRunning = anFlagValue;
                sixtyMinuteRunning = anFlagValue;
                break;

        }
    }

    /**
     * Skips ids whose flag is already set, so a repeated restat_prog does not start a second
     * chain; getEnabledAlarmId returning the id itself means the alarm is enabled. The first tick
     * comes a full minute after the restart, not aligned to the timer's own start.
     */
    private void restartActiveTimers(Context context) {
        for (int anInterval : intervalValues) {
            if (true != isIntervalRunning(anInterval) && anInterval == AlarmManagerHelper.getEnabledAlarmId(context, anInterval)) {
                Handler validHandler = handlerForInterval(anInterval);
                if (null != validHandler) {
                    validHandler.removeCallbacksAndMessages(null);
                    setIntervalRunning(anInterval, true);
                    validHandler.postDelayed(new ProgressBarUpdater(this, validHandler.obtainMessage(666, anInterval, 0, context), String.valueOf(anInterval)), 60000);
                }
            }
        }
    }

    /**
     * Handles only message code 666, whose arg1 is the timer id and whose obj is the Context. A
     * disabled alarm gets no broadcast and no next tick, which ends its chain.
     */
    void onTimerTick(String ident, Message msg) {
        Handler timerHandler = null;

        switch (msg.what) {
            case 666:
                if (-1 != AlarmManagerHelper.getEnabledAlarmId((Context) msg.obj, msg.arg1)) {
                    int periodValue = msg.arg1;

                    switch (periodValue) {
                        case 5:
                            timerHandler = fiveMinuteHandler;
                            break;
                        case 10:
                            timerHandler = tenMinuteHandler;
                            break;
                        case 15:
                            timerHandler = fifteenMinuteHandler;
                            break;
                        case 30:
                            timerHandler = thirtyMinuteHandler;
                            break;
                        case 60:
                            timerHandler = sixtyMinuteHandler;
                            break;
                    }

                    if (-1 != AlarmManagerHelper.getAlarmStartTime((Context) msg.obj, periodValue)) {
                        // Compares whole minutes since the epoch: a start of 600000 ms is minute
                        // 10, so with 15 minutes the chain stops once the clock reaches minute 25;
                        // before that, the next tick is posted 60 s out.
                        if ((System.currentTimeMillis() / 60000L) >= (AlarmManagerHelper.getAlarmMinutes((Context) msg.obj, periodValue) + AlarmManagerHelper.getAlarmStartTime((Context) msg.obj, periodValue) / 60000L)) {
                            timerHandler.removeCallbacksAndMessages(null);
                            setIntervalRunning(periodValue, false);
                        } else {
                            Message nextMsg = timerHandler.obtainMessage(msg.what, periodValue, msg.arg2, msg.obj);
                            timerHandler.postDelayed(new ProgressBarUpdater(this, nextMsg, String.valueOf(periodValue)), 60000);
                            setIntervalRunning(periodValue, true);
                        }

                        // The minute_elapsed broadcast goes out on the final tick too, after the
                        // chain has been stopped, with the id as "custom:<id>" data.
                        Intent iConfirm = new Intent();
                        iConfirm.setClass((Context) msg.obj, QsAppWidgetProvider.class);
                        iConfirm.addCategory("minute_elapsed");

                        String uriString = "custom:" + msg.arg1;
                        Uri uri = Uri.parse(uriString);
                        iConfirm.setData(uri);

                        PendingIntent contentIntent = PendingIntent.getBroadcast((Context) msg.obj, 0, iConfirm, 0);

                        try {
                            contentIntent.send((Context) msg.obj, 0, iConfirm);
                        } catch (PendingIntent.CanceledException e) {
                            System.out.println("Sending contentIntent failed: ");
                        }
                    }
                }
                break;
        }
    }

    private boolean isIntervalRunning(int forInterval) {
        boolean intervalRunning = false;
        switch (forInterval) {
            case 5:
                intervalRunning = fiveMinuteRunning;
                break;
            case 10:
                intervalRunning = tenMinuteRunning;
                break;
            case 15:
                intervalRunning = fifteenMinuteRunning;
                break;
            case 30:
                intervalRunning = thirtyMinuteRunning;
                break;
            case 60:
                intervalRunning = sixtyMinuteRunning;
                break;

        }
        return intervalRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        final IntentFilter theFilter = new IntentFilter();
                /* System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenMonitor();

        registerReceiver(screenReceiver, theFilter);
        // Clears all five flags, then sends restat_prog to this service so onStartCommand reposts
        // chains for enabled timers, for example after a sticky restart.
        setIntervalRunning(123456, false);
        Intent startIntent = new Intent(this, ProgressBarService.class);
        startIntent.setAction("restat_prog");
        this.startService(startIntent);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        // Pending ticks would outlive this instance; onCreate posts them again through restat_prog.
        for (int anInterval : intervalValues) {
            handlerForInterval(anInterval).removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent) {
            // clicked and toggled both stop the id's chain and clear its flag; only clicked posts
            // a new first tick a minute out, with the service itself as the message Context. Ids
            // outside the five have no handler and are ignored.
            if (intent.getAction().equals("clicked") || intent.getAction().equals("toggled")) {
                Alarm alarmData = new Alarm();
                alarmData.id = intent.getIntExtra("id", -1);


                Handler timerHandler = handlerForInterval(alarmData.id);
                if (null != timerHandler) {
                    timerHandler.removeCallbacksAndMessages(null);
                    setIntervalRunning(alarmData.id, false);

                    if (intent.getAction().equals("clicked")) {
                        Message msg = timerHandler.obtainMessage(666, alarmData.id, 0, this);
                        timerHandler.postDelayed(new ProgressBarUpdater(this, msg, String.valueOf(alarmData.id)), 60000);

                        setIntervalRunning(alarmData.id, true);
                    }
                }
            } else if (intent.getAction().equals("restat_prog")) {
                restartActiveTimers(this);
            } else if (intent.getAction().equals("STARTPROG")) {

            } else if (intent.getAction().equals("STOPPROG")) {

            }

        }
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which the check above skips; onCreate then sends restat_prog.
        return START_STICKY;
    }
}
