/*
 * Drives a home-screen widget with five countdown timers of 5, 10, 15, 30 and 60 minutes, whose
 * state is read and changed through AlarmManagerHelper. A tap on an idle timer's button arrives as
 * a CATEGORY_ALTERNATIVE broadcast, increments that timer at once and queues message 111 on the
 * timer's own static Handler inside a QsWidgetUpdater. onDelayedMessage turns message 111 into a
 * "clicked" broadcast that toggles the timer and starts ProgressBarService, while a tap on a
 * running timer toggles it off directly. "minute_elapsed" broadcasts refresh one row's text, or
 * every row for 123456. Each path ends in buildViews, updateTimerRow and updateTimerView, pushed
 * to every placed widget.
 */
package com.lanlerio.quicktimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

public class QsAppWidgetProvider extends AppWidgetProvider {
    /**
     * Must name this class exactly, because updateWidget uses it to find every placed widget; a
     * renamed package or class would leave updates with no targets.
     */
    static final ComponentName componentName = new ComponentName(
            "com.lanlerio.quicktimer", "com.lanlerio.quicktimer.QsAppWidgetProvider");

    /**
     * Static because each broadcast may be handled by a fresh provider instance. It records
     * whether STARTPROG was sent, so the service is started once and stopped only after a start;
     * it resets whenever the process is restarted.
     */
    private static boolean progressStarted = false;
    /**
     * One handler per duration, so a new tap can clear only that button's pending delayed message,
     * as onReceive does with removeCallbacksAndMessages(null) before posting again.
     */
    private static Handler timerHandler5 = new Handler ();
    private static Handler timerHandler10 = new Handler();
    private static Handler timerHandler15 = new Handler();
    private static Handler timerHandler30 = new Handler();
    private static Handler timerHandler60 = new Handler();

    /**
     * Every button shares request code 0 and flags 0, yet each gets its own PendingIntent because
     * the data URI differs, e.g. custom:5 versus custom:60. onReceive reads the number back from
     * the scheme-specific part.
     */
    public static PendingIntent getToggleIntent(Context context, int minutes) {
        Intent intent = new Intent();
        intent.setClass(context, QsAppWidgetProvider.class);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("custom:" + minutes));
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private RemoteViews buildViews(Context context, int minutes, boolean now) {
        // Built afresh for each update with only its own rows; the home screen merges a partial
        // update into what it already shows.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_layout);

        // Minute refreshes skip the click intents, so the ones set by an earlier full update stay
        // in place.
        if (!now) {
            views.setOnClickPendingIntent(R.id.btn_one1, getToggleIntent(context, 5));
            views.setOnClickPendingIntent(R.id.btn_one2, getToggleIntent(context, 10));
            views.setOnClickPendingIntent(R.id.btn_one3, getToggleIntent(context, 15));
            views.setOnClickPendingIntent(R.id.btn_one4, getToggleIntent(context, 30));
            views.setOnClickPendingIntent(R.id.btn_one5, getToggleIntent(context, 60));
        }

        updateTimerRow(views, context, minutes, now);
        return views;
    }

    /**
     * Converts 24-hour input to the user's clock format, e.g. 13:05 becomes "1:05 pm" and 12:00
     * becomes "12:00 pm" and 0:05 becomes "12:05 am".
     */
    private String formatTime(int hour, int minute, Context c) {
        String am = "";
        String amText;
        if (DateFormat.is24HourFormat(c)) {
            // In 24-hour mode am stays empty and the format has no slot for it, so 7 and 5 give
            // "07:05"; the 12-hour format does not pad the hour.
            amText = "%02d:%02d";
        } else {
            amText = "%d:%02d %s";
            am = "am";
            if (hour > 12) {
                hour -= 12;
                am = "pm";
            } else if (hour == 12) {
                am = "pm";
            } else if (hour == 0) {
                hour = 12;
            }
        }
        return String.format(amText, hour, minute, am);
    }

    /**
     * For 5 and 10 the count is printed as is, e.g. 7 gives "7". For 15, 30 and 60 it is split
     * into hours and minutes: 75 gives " 1:15" (%2d pads with a space), 60 gives " 1h", and 45
     * gives "45" because a zero hour drops the prefix. Both 0 and negative counts give "", and so
     * does any other minutes value.
     */
    public static String formatRemaining(Context c, int minutes, int timeLeft) {
        String time = "";
        switch (minutes) {
            case 5:
            case 10:
                time = String.valueOf(timeLeft);
                break;
            case 15:
            case 30:
            case 60:
                int hours = timeLeft / 60;
                int mins = timeLeft - (hours * 60);
                time = String.format("%2d", hours) + (mins > 0 ? ":" : "h");
                time = (hours <= 0 ? "" : time)
                        + (mins > 0 ? String.format("%02d", mins) : "");
        }
        return time;
    }

    private void startProgressService(Context context) {
        // Sends STARTPROG only when no start is recorded and hasEnabledAlarms reports an enabled
        // timer. The timer state must therefore change first, as the "clicked" branch does by
        // calling showTimerStatus before this.
        if (!progressStarted && true == AlarmManagerHelper.hasEnabledAlarms(context)) {
            progressStarted = true;
            Intent intent = new Intent(context, ProgressBarService.class);
            intent.setAction("STARTPROG");
            context.startService(intent);
        }
    }

    private static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void stopProgressService(Context context) {
        // Stops the service only after a recorded start and when hasEnabledAlarms reports none
        // left, then clears the flag so a later start can run.
        if (true == progressStarted && (!AlarmManagerHelper.hasEnabledAlarms(context))) {
            progressStarted = false;
            Intent intent = new Intent(context, ProgressBarService.class);
            intent.setAction("STOPPROG");
            context.stopService(intent);
        }
    }

    /**
     * When now is true, only the text of the row is refreshed; false means a full redraw.
     */
    private void updateWidget(Context context, int minutes, boolean now) {
        // Every widget found through componentName receives the same views, so all placed copies
        // show identical rows.
        RemoteViews updateViews = buildViews(context, minutes, now);
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(componentName), updateViews);
    }

    private void updateTimerView(RemoteViews rv, Context c, int minutes, int absId, int txtId, int progressBarId,
                                 int progressId, boolean now) {
        // timerOffset is read as a length in minutes and previousAlarmTime as epoch milliseconds;
        // the start time is used below only when it is positive.
        int timerOffset = AlarmManagerHelper.getAlarmMinutes(c, minutes);
        long previousAlarmTime = AlarmManagerHelper.getAlarmStartTime(c, minutes);

        int progress = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // hour and minute are the clock time timerOffset minutes from now, shown later for a
        // flagged timer that is not running.
        cal.add(Calendar.MINUTE, timerOffset);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        boolean remaining = pref.getBoolean("qt_remaining", true);
        if (previousAlarmTime > 0) {
            // Both times are cut to whole epoch minutes before subtracting, so a start at 10:00:50
            // and a now of 10:03:10 give progress 3, not 2.
            int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
            int previousAlarmMinutes = (int) (previousAlarmTime / 60000L);
            progress = nowMinutes - previousAlarmMinutes;
        }

        // The bar's maximum is the timer length, forced to 1 when it is 0 or less, and negative
        // progress shows as empty; e.g. length 30 and progress 12 fill 12 of 30.
        rv.setProgressBar(progressBarId, (timerOffset <= 0 ? 1 : timerOffset),
                (progress <= 0 ? 0 : progress), false);
        if (true == now) {
            // just update the remaining time
            if (true == remaining) {
                // With "qt_remaining" on, which is the default, the row counts down: length 30 and
                // progress 12 show "18". With it off, the full length stays shown.
                rv.setTextViewText(txtId, formatRemaining(c, minutes, timerOffset - progress));
            } else {
                rv.setTextViewText(txtId, formatRemaining(c, minutes, timerOffset));
            }
        } else {
            // not now, full update
            int transparentLevel = Integer.valueOf(pref.getString("qt_trans", "1"));
            boolean opaque = pref.getBoolean("qt_opaque", false);

            int bgColor = R.color.bg;
            int timerOffColor = R.color.timerOff;
            int timerSetColor = R.color.timerSet;
            int transparentColor = R.color.increment2;

            int bgDrawable = R.color.bg;
            int progDrawable = R.color.timerOff;
            // The 5- and 60-minute rows use their own left and right drawables, while the three
            // middle rows use plain color resources.
            if (5 == minutes) {
                bgDrawable = R.drawable.left_timer;
                progDrawable = R.drawable.left_progress_bg;
            } else if (60 == minutes) {
                bgDrawable = R.drawable.right_timer;
                progDrawable = R.drawable.right_progress_bg;
            }

            // backgrounds for the chosen transparency level
            int absBackground = bgDrawable;
            int progBackground = progDrawable;
            // "qt_trans" is stored as a string and parsed above; a value that is not a number
            // throws there. Levels 4, 3 and 2 pick the _90, _75 and _50 backgrounds, while the
            // text colors use the _50 variants at every level. Any other level, including the
            // default 1, keeps the base resources, and middle rows fall back to the level's bg
            // color.
            if (4 == transparentLevel) {
                bgColor = R.color.bg_90;
                timerOffColor = R.color.timerOff_50;
                timerSetColor = R.color.timerSet_50;
                transparentColor = R.color.increment2_50;
                absBackground = bgColor;
                progBackground = R.color.timerOff_90;
                if (5 == minutes) {
                    absBackground = R.drawable.left_timer_90;
                    progBackground = R.drawable.left_progress_bg_90;
                } else if (60 == minutes) {
                    absBackground = R.drawable.right_timer_90;
                    progBackground = R.drawable.right_progress_bg_90;
                }
            } else if (3 == transparentLevel) {
                bgColor = R.color.bg_75;
                timerOffColor = R.color.timerOff_50;
                timerSetColor = R.color.timerSet_50;
                transparentColor = R.color.increment2_50;
                absBackground = bgColor;
                progBackground = R.color.timerOff_75;
                if (5 == minutes) {
                    absBackground = R.drawable.left_timer_75;
                    progBackground = R.drawable.left_progress_bg_75;
                } else if (60 == minutes) {
                    absBackground = R.drawable.right_timer_75;
                    progBackground = R.drawable.right_progress_bg_75;
                }
            } else if (2 == transparentLevel) {
                bgColor = R.color.bg_50;
                timerOffColor = R.color.timerOff_50;
                timerSetColor = R.color.timerSet_50;
                transparentColor = R.color.increment2_50;
                absBackground = bgColor;
                progBackground = R.color.timerOff_50;
                if (5 == minutes) {
                    absBackground = R.drawable.left_timer_50;
                    progBackground = R.drawable.left_progress_bg_50;
                } else if (60 == minutes) {
                    absBackground = R.drawable.right_timer_50;
                    progBackground = R.drawable.right_progress_bg_50;
                }
            }

            // Backgrounds are set before the running check so that the opaque branch below can
            // overwrite them.
            rv.setInt(progressId, "setBackgroundResource", progBackground);
            rv.setInt(txtId, "setBackgroundResource", bgColor);
            rv.setInt(absId, "setBackgroundResource", absBackground);
            // Written for every case here; the idle, unflagged branch below overwrites it with the
            // interval.
            rv.setTextViewText(txtId, formatRemaining(c, minutes, timerOffset));

            // A row counts as running when getEnabledAlarmId returns its own minutes value.
            if (minutes == AlarmManagerHelper.getEnabledAlarmId(c, minutes)) {
                if (true == opaque) {
                    // a running timer is drawn without transparency
                    rv.setInt(progressId, "setBackgroundResource", progDrawable);
                    rv.setInt(txtId, "setBackgroundResource", R.color.bg);
                    rv.setInt(absId, "setBackgroundResource", bgDrawable);
                    rv.setTextColor(txtId, ContextCompat.getColor(c, R.color.timerSet));
                    rv.setTextColor(absId, ContextCompat.getColor(c, R.color.timerSet));
                } else {
                    rv.setTextColor(txtId, ContextCompat.getColor(c, timerSetColor));
                    rv.setTextColor(absId, ContextCompat.getColor(c, timerSetColor));
                }

                // The end time is start plus length, not now plus length, so it stays fixed while
                // the timer runs; e.g. a 13:50 start with length 30 shows "2:20 pm" on a 12-hour
                // clock.
                cal = Calendar.getInstance();
                cal.setTimeInMillis(previousAlarmTime);
                cal.add(Calendar.MINUTE, timerOffset);
                rv.setTextViewText(absId, formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), c));
            } else {
                rv.setTextColor(txtId, ContextCompat.getColor(c, timerOffColor));
                rv.setTextColor(absId, ContextCompat.getColor(c, timerOffColor));
                // A flagged idle timer shows the end time it would reach if started now, from the
                // hour and minute computed above; e.g. 9:40 plus 25 gives "10:05 am". An unflagged
                // one shows getAlarmInterval in the text and "00:00" as the end time.
                if (AlarmManagerHelper.isAlarmFlagged(c, minutes)) {
                    rv.setTextColor(txtId, ContextCompat.getColor(c, transparentColor));
                    rv.setTextViewText(absId, formatTime(hour, minute, c));
                    rv.setTextColor(absId, ContextCompat.getColor(c, transparentColor));
                } else {
                    int intervalMinutes = AlarmManagerHelper.getAlarmInterval(c, minutes);
                    rv.setTextViewText(txtId, formatRemaining(c, minutes, intervalMinutes));
                    rv.setTextViewText(absId, "00:00");
                }
            }
        }
    }

    /**
     * Maps a duration to its row's view ids. 123456 redraws all five rows as full updates, and any
     * other value leaves the views untouched.
     */
    private void updateTimerRow(RemoteViews rv, Context c, int minutes, boolean now) {
        switch (minutes) {
            case 5:
                updateTimerView(rv, c, 5, R.id.abs_one1, R.id.txt_one1, R.id.pb5, R.id.p5,
                        now);
                break;
            case 10:
                updateTimerView(rv, c, 10, R.id.abs_one2, R.id.txt_one2, R.id.pb10, R.id.p10,
                        now);
                break;
            case 15:
                updateTimerView(rv, c, 15, R.id.abs_one3, R.id.txt_one3, R.id.pb15, R.id.p15,
                        now);
                break;
            case 30:
                updateTimerView(rv, c, 30, R.id.abs_one4, R.id.txt_one4, R.id.pb30, R.id.p30,
                        now);
                break;
            case 60:
                updateTimerView(rv, c, 60, R.id.abs_one5, R.id.txt_one5, R.id.pb60, R.id.p60,
                        now);
                break;
            case 123456:
                updateTimerView(rv, c, 5, R.id.abs_one1, R.id.txt_one1, R.id.pb5, R.id.p5,
                        false);
                updateTimerView(rv, c, 10, R.id.abs_one2, R.id.txt_one2, R.id.pb10, R.id.p10,
                        false);
                updateTimerView(rv, c, 15, R.id.abs_one3, R.id.txt_one3, R.id.pb15, R.id.p15,
                        false);
                updateTimerView(rv, c, 30, R.id.abs_one4, R.id.txt_one4, R.id.pb30, R.id.p30,
                        false);
                updateTimerView(rv, c, 60, R.id.abs_one5, R.id.txt_one5, R.id.pb60, R.id.p60,
                        false);
                break;
        }
    }

    /**
     * Not display only: toggleAlarm changes the timer's state, and its result picks the message.
     * The length is read after the toggle, so a timer of length 25 set at 3:40 pm on a 12-hour
     * clock toasts "Timer set for 25 (4:05 pm)", and a cancel toasts "Timer cancelled".
     */
    private void showTimerStatus(Context c, int minutes) {
        boolean toggle = AlarmManagerHelper.toggleAlarm(c, minutes);
        int timerOffset = AlarmManagerHelper.getAlarmMinutes(c, minutes);
        StringBuffer sb = new StringBuffer();
        sb.append("Timer ");
        sb.append(toggle ? "set" : "cancelled");
        sb.append((toggle) ? " for " + formatRemaining(c, minutes, timerOffset):"");

        // add the clock time at which the timer will go off
        if (true == toggle) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.MINUTE, timerOffset);
            sb.append(" (" + formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), c) + ")");
        }

        showToast(c, sb.toString());
    }

    /**
     * Handles what 111, the code onReceive puts in the delayed message, with arg1 holding the
     * duration and obj the Context. If that timer is still not enabled, it sends this provider a
     * "clicked" broadcast for it. If the timer became enabled in the meantime nothing happens, and
     * other codes are ignored.
     */
    void onDelayedMessage(String tag, Message m) {
        PendingIntent pc;
        switch (m.what) {
            case 111 :
                if (m.arg1 != AlarmManagerHelper.getEnabledAlarmId((Context) m.obj, m.arg1)) {
                    Intent intent = new Intent();
                    intent.setClass((Context) m.obj, QsAppWidgetProvider.class);
                    intent.addCategory("clicked");
                    intent.setData(Uri.parse("custom:" + m.arg1));
                    // Request code 0 is shared with the toggle intents, but the "clicked" category
                    // makes this a distinct PendingIntent. A CanceledException is only printed,
                    // and the timer is then not toggled.
                    pc = PendingIntent.getBroadcast((Context) m.obj, 0, intent, 0);

                    try {
                        pc.send((Context) m.obj, 0, intent);
                    } catch (PendingIntent.CanceledException e) {
                        System.out.println("Sending contentIntent failed: ");
                    }

                }
                break;

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, so standard widget actions reach onUpdate, onEnabled and
        // onDisabled before the branches below.
        super.onReceive(context, intent);
        int timeMinutes = -1;
        Handler mHandler = null;
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE) ||
                intent.hasCategory("clicked") ||
                intent.hasCategory("minute_elapsed")) {
            // The duration comes from the data URI, e.g. custom:30 gives 30 and custom:123456
            // gives the refresh-all value.
            timeMinutes = Integer.parseInt(intent.getData().getSchemeSpecificPart());
            if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE) || intent.hasCategory("clicked")) {
                switch (timeMinutes) {
                    case 5:
                        mHandler = timerHandler5;
                        break;
                    case 10:
                        mHandler = timerHandler10;
                        break;
                    case 15:
                        mHandler = timerHandler15;
                        break;
                    case 30:
                        mHandler = timerHandler30;
                        break;
                    case 60:
                        mHandler = timerHandler60;
                        break;
                }
                // Clears the button's pending delayed message, so rapid taps restart the 1.1 s
                // wait. Three taps on 5 within a second increment the timer three times but leave
                // only the last delayed message queued.
                if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            }
        }

        boolean now = true;
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            boolean activeTimer = (timeMinutes == AlarmManagerHelper.getEnabledAlarmId(context, timeMinutes));
            // A tap on a running timer turns it off at once. showTimerStatus toggles it,
            // ProgressBarService gets "toggled" with the id, and the service is stopped if no
            // timer is enabled any more. The toggle intents carry no "timeMinute" extra, so 0 is
            // passed on for them.
            if (activeTimer) {
                if (vibe.hasVibrator()) vibe.vibrate(50);
                showTimerStatus(context, timeMinutes);
                Intent serviceIntent = new Intent(context, ProgressBarService.class);
                serviceIntent.setAction("toggled");
                serviceIntent.putExtra("id", timeMinutes);
                serviceIntent.putExtra("timeMinute", intent.getIntExtra("timeMinute", 0));
                context.startService(serviceIntent);
                stopProgressService(context);
            } else {
                if (vibe.hasVibrator()) {
                    vibe.vibrate(50);
                }
                // A tap on an idle timer queues message 111 for 1.1 s later and increments the
                // timer right away.
                Message message = mHandler.obtainMessage(111, timeMinutes, 0, context);
                Runnable uiRunner = new QsWidgetUpdater(this, message, String.valueOf(timeMinutes));
                mHandler.postDelayed(uiRunner, 1100);
                AlarmManagerHelper.incrementAlarm(context, timeMinutes);
            }
            // Both tap paths and the "clicked" path redraw the row fully, so colors and end times
            // follow the new state.
            now = false;
        } else if (intent.hasCategory("clicked")) {
            // Toggling comes before startProgressService so that hasEnabledAlarms already sees the
            // newly set timer.
            showTimerStatus(context, timeMinutes);
            startProgressService(context);
            Intent serviceIntent = new Intent(context, ProgressBarService.class);
            serviceIntent.setAction("clicked");
            serviceIntent.putExtra("id", timeMinutes);
            serviceIntent.putExtra("timeMinute", intent.getIntExtra("timeMinute", 0));
            context.startService(serviceIntent);
            now = false;
        } else if (intent.hasCategory("minute_elapsed")) {
            // A screen-on refresh (123456) must run as a full redraw, because updateTimerRow
            // ignores now for that value anyway.
            now = (timeMinutes != 123456);
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            // super.onReceive has already run onEnabled for this action, so this check sees the
            // alarms onEnabled left. Both enable and disable return without redrawing.
            if (!AlarmManagerHelper.hasAlarms(context)) {
                AlarmManagerHelper.addDefaultAlarms(context);
            }
            return;
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            if (AlarmManagerHelper.hasAlarms(context)) {
                AlarmManagerHelper.cancelAllAlarms(context);
            }
            return;
        } else {
            // Any other action, including the update broadcast that super.onReceive routed to
            // onUpdate, ends here without a partial update.
            return;
        }
        // timeMinutes is the duration from the data URI, or 123456 for a full refresh of all rows.
        updateWidget(context, timeMinutes, now);
    }

    /**
     * Left empty, so resizing a widget triggers no redraw.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appwidgetmanager, int i, Bundle bundle) {
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Removing the last widget cancels the alarms; onReceive's disabled branch makes the same
        // guarded call afterwards.
        if (true == AlarmManagerHelper.hasAlarms(context)) {
            AlarmManagerHelper.cancelAllAlarms(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Placing the first widget cancels any existing alarms before the defaults are added.
        super.onEnabled(context);
        if (true == AlarmManagerHelper.hasAlarms(context)) {
            AlarmManagerHelper.cancelAllAlarms(context);
        }
        AlarmManagerHelper.addDefaultAlarms(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // One view set serves every id. updateAppWidget replaces rather than merges, so the click
        // intents and all five rows are rebuilt.
        RemoteViews views = buildViews(context, 123456, false);
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }
}
