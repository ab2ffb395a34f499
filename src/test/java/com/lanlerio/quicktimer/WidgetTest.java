package com.lanlerio.quicktimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends HostTest {

    int color(int id) {
        return app.getColor(id);
    }

    int textColor(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    int progress(int id) {
        return ((ProgressBar) view(id)).getProgress();
    }

    /** Taps the 15 row twice and waits until it starts: a 30 minute timer. */
    void startThirtyMinutes() {
        tap(R.id.btn_one3);
        tap(R.id.btn_one3);
        idleFor(1100);
    }

    long minuteElapsedCount() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasCategory("minute_elapsed")).count();
    }

    @Test
    public void placedWidgetShowsFiveIdleRows() {
        assertEquals(5, AlarmStore.getInstance(app).listAlarms().size());
        int[] txt = {R.id.txt_one1, R.id.txt_one2, R.id.txt_one3, R.id.txt_one4, R.id.txt_one5};
        int[] abs = {R.id.abs_one1, R.id.abs_one2, R.id.abs_one3, R.id.abs_one4, R.id.abs_one5};
        String[] steps = {"1", "5", "15", "30", " 1h"};
        for (int i = 0; i < 5; i++) {
            assertEquals(steps[i], text(txt[i]));
            assertEquals("00:00", text(abs[i]));
        }
    }

    @Test
    public void tapsAddStepsAndTheTimerStartsAfterThePause() {
        tap(R.id.btn_one3);
        assertEquals("15", text(R.id.txt_one3));
        assertEquals("12:15 am", text(R.id.abs_one3));
        tap(R.id.btn_one3);
        assertEquals("30", text(R.id.txt_one3));
        assertEquals("12:30 am", text(R.id.abs_one3));
        assertEquals(color(R.color.increment2), textColor(R.id.abs_one3));

        idleFor(1099);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        idleFor(1);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long start = AlarmStore.getInstance(app).getAlarm(15).timestamp;
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getWindowLengthMs());
        assertEquals(start + 30 * 60000, alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Timer set for 30 (12:30 am)", ShadowToast.getTextOfLatestToast());
        assertEquals("12:30 am", text(R.id.abs_one3));
        assertEquals(color(R.color.timerSet), textColor(R.id.abs_one3));
        assertTrue(services.containsKey(ProgressBarService.class.getName()));
    }

    @Test
    public void tappingARunningTimerCancelsIt() {
        tap(R.id.btn_one1);
        startThirtyMinutes();
        tap(R.id.btn_one3);
        runServices();
        assertEquals("Timer cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("15", text(R.id.txt_one3));
        assertEquals("00:00", text(R.id.abs_one3));
        // the 1 minute timer still runs, and so does the service
        assertTrue(services.containsKey(ProgressBarService.class.getName()));
        tap(R.id.btn_one1);
        runServices();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(services.containsKey(ProgressBarService.class.getName()));
    }

    @Test
    public void minuteTicksMoveTheRowUntilTheEnd() {
        startThirtyMinutes();
        idleFor(60000);
        assertEquals("29", text(R.id.txt_one3));
        assertEquals(1, progress(R.id.pb15));
        assertEquals(30, ((ProgressBar) view(R.id.pb15)).getMax());

        setPref("qt_remaining", false);
        idleFor(60000);
        assertEquals("30", text(R.id.txt_one3));
        assertEquals(2, progress(R.id.pb15));

        idleFor(28 * 60000);
        assertEquals(30, progress(R.id.pb15));
        long ticks = minuteElapsedCount();
        idleFor(5 * 60000);
        assertEquals(ticks, minuteElapsedCount());
    }

    @Test
    public void minuteUpdatesKeepTheirSize() {
        startThirtyMinutes();
        idleFor(60000);
        int size = parcelSize(((HomeScreen) host).pushed);
        idleFor(10 * 60000);
        assertEquals("19", text(R.id.txt_one3));
        assertEquals(size, parcelSize(((HomeScreen) host).pushed));
    }

    int parcelSize(RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    @Test
    public void screenOnRedrawsEveryRow() {
        startThirtyMinutes();
        setPref("qt_trans", "2");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        assertEquals(R.drawable.left_timer_50, background(R.id.abs_one1));
        assertEquals(R.color.bg_50, background(R.id.abs_one2));
        assertEquals(R.color.bg_50, background(R.id.abs_one4));
        assertEquals(R.drawable.right_timer_50, background(R.id.abs_one5));
    }

    @Test
    public void removingTheWidgetCancelsEveryTimer() {
        startThirtyMinutes();
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(AlarmStore.getInstance(app).hasEnabledAlarm());
    }

    @Test
    public void transparencyLevelsAndOpaqueRunningTimers() {
        int[][] levels = {
                // qt_trans, the 5 row's abs and progress backgrounds, a middle row's, idle text
                {1, R.drawable.left_timer, R.drawable.left_progress_bg, R.color.bg, R.color.timerOff, R.color.timerOff},
                {2, R.drawable.left_timer_50, R.drawable.left_progress_bg_50, R.color.bg_50, R.color.timerOff_50, R.color.timerOff_50},
                {3, R.drawable.left_timer_75, R.drawable.left_progress_bg_75, R.color.bg_75, R.color.timerOff_75, R.color.timerOff_50},
                {4, R.drawable.left_timer_90, R.drawable.left_progress_bg_90, R.color.bg_90, R.color.timerOff_90, R.color.timerOff_50},
        };
        for (int[] level : levels) {
            setPref("qt_trans", String.valueOf(level[0]));
            send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
            assertEquals(level[1], background(R.id.abs_one1));
            assertEquals(level[2], background(R.id.p5));
            assertEquals(level[3], background(R.id.abs_one2));
            assertEquals(level[4], background(R.id.p10));
            assertEquals(color(level[5]), textColor(R.id.txt_one2));
        }
        startThirtyMinutes();
        assertEquals(color(R.color.timerSet_50), textColor(R.id.txt_one3));
        setPref("qt_opaque", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        assertEquals(color(R.color.timerSet), textColor(R.id.txt_one3));
        assertEquals(R.color.bg, background(R.id.txt_one3));
        assertEquals(R.color.bg_90, background(R.id.txt_one2));
    }

    @Test
    public void endTimeFollowsTheClockFormat() {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        tap(R.id.btn_one1);
        assertEquals("00:01", text(R.id.abs_one1));
    }

    @Test
    public void incrementKeepsPresetMinutesOnlyOnTheFirstStep() {
        AlarmStore store = AlarmStore.getInstance(app);
        store.incrementValue(30);
        assertEquals(30, store.getAlarm(30).minutes);
        store.incrementValue(30);
        assertEquals(60, store.getAlarm(30).minutes);

        Alarm snoozed = store.getAlarm(10);
        snoozed.minutes = 25;
        store.updateAlarm(snoozed);
        store.incrementValue(10);
        assertEquals(25, store.getAlarm(10).minutes);
        store.incrementValue(10);
        assertEquals(30, store.getAlarm(10).minutes);
        assertEquals(-1, store.incrementValue(99));
    }

    @Test
    public void formatRemainingPerTimer() {
        assertEquals("7", QsAppWidgetProvider.formatRemaining(app, 5, 7));
        assertEquals("12", QsAppWidgetProvider.formatRemaining(app, 10, 12));
        assertEquals(" 1:30", QsAppWidgetProvider.formatRemaining(app, 60, 90));
        assertEquals(" 1h", QsAppWidgetProvider.formatRemaining(app, 30, 60));
        assertEquals("45", QsAppWidgetProvider.formatRemaining(app, 15, 45));
        assertEquals("", QsAppWidgetProvider.formatRemaining(app, 15, 0));
        assertEquals("", QsAppWidgetProvider.formatRemaining(app, 123456, 5));
    }

    @Test
    public void aTimerAtZeroMinutesOrUnknownNeverToggles() {
        assertFalse(AlarmManagerHelper.toggleAlarm(app, 15));
        assertFalse(AlarmManagerHelper.toggleAlarm(app, 99));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(AlarmStore.getInstance(app).getAlarm(15).enabled);
    }
}
