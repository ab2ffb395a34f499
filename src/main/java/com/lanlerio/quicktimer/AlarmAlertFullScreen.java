/*
 * Runs the expired-timer screen over the lock screen. onCreate reads id and timeMinute from the
 * intent into alarm, sets the window flags, builds the views and listens for the "alarm_killed"
 * broadcast. Every onResume starts AlarmKlaxon, posts a one-minute timeout message, reposts the
 * notification and registers the accelerometer listener. Every onPause stops all of these except
 * the notification. An alert ends through dismissAlarm, which reports "clicked" or the alternative
 * category to QsAppWidgetProvider, and alarmActive tells onDestroy whether that report is still
 * owed.
 */
package com.lanlerio.quicktimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

/**
 * Full screen timer alert that shows over the lock screen, starts the alarm
 * sound service and posts an expiry notification.
 */
public class AlarmAlertFullScreen extends Activity {

    /**
     * The alarm this screen is for; onCreate fills it from the id and timeMinute extras, and
     * onNewIntent overwrites the same object.
     */
    protected Alarm alarm;
    /**
     * True from onCreate or onNewIntent until dismissAlarm or AlarmAlert's handover clears it;
     * while it is still true, onDestroy sends the alternative broadcast so the widget hears that
     * the alert ended.
     */
    protected boolean alarmActive;
    float referenceZ = 0;
    int repeatCount = 0;
    /**
     * Set by onUserLeaveHint when the user leaves on their own, such as by pressing Home; the next
     * onPause then dismisses the alert but keeps its notification.
     */
    protected boolean dismissOnPause = false;
    private Handler timeoutHandler = new AlarmKilledHandler(this);
    private SensorEventListener sensorListener = new ShakeListener(this);
    private BroadcastReceiver killReceiver = new AlarmIntentReceiver(this);


    private void setupViews() {
        setContentView(R.layout.activity_alarm_screen);

        Alarm intentAlarm = new Alarm();
        intentAlarm.id = getIntent().getIntExtra("id", -1);
        intentAlarm.minutes = getIntent().getIntExtra("timeMinute", 0);

        showAlarmTime(getApplicationContext(), intentAlarm);

        findViewById(R.id.alarm_screen_button).setOnClickListener(new StopClickListener(this));
        findViewById(R.id.alarm_screen_repeat).setOnClickListener(new SnoozeClickListener(this));


    }

    // Tells the widget provider that this alarm's alert ended without a dismiss click.
    void sendAlternativeIntent(Context context, final Intent intent, final Alarm alarm) {
        Intent iConfirm = new Intent();
        iConfirm.setClass(context, QsAppWidgetProvider.class);
        iConfirm.addCategory(Intent.CATEGORY_ALTERNATIVE);

        // The id travels as the data URI, e.g. id 15 gives "custom:15"; CATEGORY_ALTERNATIVE is
        // what dismissAlarm sends for any ending that was not a click.
        String uriString = "custom:" + alarm.id;
        Uri uri = Uri.parse(uriString);
        iConfirm.setData(uri);

        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, iConfirm, 0);

        try {
            contentIntent.send(context, 0, iConfirm);
        } catch (PendingIntent.CanceledException e) {
            System.out.println("Sending contentIntent failed: ");
        }
    }

    /**
     * Only a real id gets a notification; -1 is the default when the intent had none. The
     * notification id is the alarm id, so cancel then notify replaces an earlier notice for the
     * same timer while other timers keep theirs.
     */
    private void showNotification(Context context, Alarm alarm) {
        NotificationManager notificationManager = getNotificationManager();

        if (alarm.id != -1) {
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_qs_lrg);

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Your Timer for "+ QsAppWidgetProvider.formatRemaining(context, alarm.id, alarm.minutes) + " has expired!")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.ic_stat_small)
                    .getNotification();


            notificationManager.cancel(alarm.id);
            notificationManager.notify(alarm.id, notification);
        }
    }

    /**
     * keepNotification false removes the expiry notification; dismissOnPause passes true so it
     * stays after the user leaves. alarmActive is cleared before finish so onDestroy does not
     * report the same alert again.
     */
    void dismissAlarm(Context context,
                              boolean keepNotification,
                              boolean wasClicked) {

        if (!keepNotification) {
            getNotificationManager().cancel(alarm.id);
        }

        alarmActive = false;

        // A click cancels the alarm through AlarmManagerHelper with resetMinutes false and sends
        // the "clicked" category to the widget provider; any other ending, such as a volume key,
        // sends the alternative category instead.
        if (wasClicked) {
                AlarmManagerHelper.cancelAlarm(this,
                        alarm.id,!wasClicked);
            Intent iConfirm = new Intent();
            iConfirm.setClass(context, QsAppWidgetProvider.class);
            iConfirm.addCategory("clicked");
            String uriString = "custom:" + alarm.id;
            Uri uri = Uri.parse(uriString);
            iConfirm.setData(uri);

            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, iConfirm, 0);

            try {
                contentIntent.send(context, 0, iConfirm);
            } catch (PendingIntent.CanceledException e) {
                System.out.println("Sending contentIntent failed: ");
            }
        } else {
            sendAlternativeIntent(this, null, alarm);
        }
        finish();
    }

    /**
     * Code 1111 carries id and minutes in arg1 and arg2 and is due 60000 ms after each resume;
     * onPause removes it, so it is delivered only if the screen stays in front for that whole
     * minute.
     */
    private void scheduleTimeout(Alarm alarm) {
        Message message = this.timeoutHandler.obtainMessage(1111, alarm.id, alarm.minutes);
        this.timeoutHandler.sendMessageDelayed(message, 60000);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void showAlarmTime(Context context, Alarm alarm) {
        TextView tv = findViewById(R.id.alarm_screen_time);
        String relativeTime = QsAppWidgetProvider.formatRemaining(context, alarm.id, alarm.minutes);
        tv.setText(relativeTime);
    }


    private void cancelTimeout() {
        this.timeoutHandler.removeMessages(1111);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        // Volume, camera and focus keys return true on both down and up without reaching super, so
        // their usual system action does not run; only the up event dismisses. Every other key
        // gets default handling.
        boolean isUp = paramKeyEvent.getAction() == KeyEvent.ACTION_UP;
        boolean isAnyKeyCode = true;

        // Volume, camera and focus keys dismiss the alert when released.
        switch (paramKeyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                if (isUp) {
                    dismissAlarm(this, false, false);
                }
                break;
            default:
                isAnyKeyCode = super.dispatchKeyEvent(paramKeyEvent);
                break;
        }

        return isAnyKeyCode;
    }

    @Override
    public void onBackPressed() {
        // Don't allow back to dismiss. This method is overriden by AlarmAlert
        // so that back can dismiss the dialog/activity, but it is not overriden
        // by AlarmAlertFullScreen so that back will do nothing.
    }

    @Override
    protected void onCreate(Bundle paramBundle) {

        super.onCreate(paramBundle);

        alarm = new Alarm();
        alarm.id = getIntent().getIntExtra("id", -1);
        alarm.minutes = getIntent().getIntExtra("timeMinute", 0);

        // requestWindowFeature has to come before setContentView, which setupViews calls further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // AlarmAlert passes screen_off true when it hands over after the keyguard came up, so only
        // a direct start turns the screen on and keeps it on; showing over the lock screen applies
        // either way.
        if (!getIntent().getBooleanExtra("screen_off", false)) {
            window.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setupViews();

        registerReceiver(this.killReceiver, new IntentFilter("alarm_killed"));
        this.alarmActive = true;
        dismissOnPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(this.killReceiver);
        if (alarmActive) {
            sendAlternativeIntent(this, null, alarm);
        }
    }

    /**
     * The previous alarm is reported as ended before its fields are overwritten; swapping the
     * steps would report the new id instead. Android pauses the activity before this call and
     * resumes it after, so onResume restarts sound, timeout and notification for the new id.
     */
    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        sendAlternativeIntent(this, null, alarm);
        alarm.id = paramIntent.getIntExtra("id", -1);
        alarm.minutes = paramIntent.getIntExtra("timeMinute", 0);

        showAlarmTime(getApplicationContext(), alarm);
        alarmActive = true;
        repeatCount = 0;
        referenceZ = 0;
    }

    /**
     * Whenever the screen leaves the foreground, the timeout, the accelerometer listener and
     * AlarmKlaxon are stopped; onResume starts all three again, so the one-minute timeout restarts
     * with every resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimeout();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
        stopService(new Intent(this, AlarmKlaxon.class));

        if(dismissOnPause)
        {
            dismissOnPause = false;
            dismissAlarm(this, true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent alarmKlaxonIntent = new Intent(this, AlarmKlaxon.class);

        alarmKlaxonIntent.setAction("com.example.quicktimer.ALARM_ALERT");
        alarmKlaxonIntent.putExtra("id", alarm.id);
        alarmKlaxonIntent.putExtra("timeMinute", alarm.minutes);
        startService(alarmKlaxonIntent);
        scheduleTimeout(alarm);
        showNotification(this, alarm);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // This hint is not delivered when a launch with FLAG_ACTIVITY_NO_USER_ACTION, as
        // AlarmReceiver uses, brings another alert to the front.
        dismissOnPause = true;
    }

}
