/*
 * Started service that sounds one timer's tone and vibration. onCreate gets the vibrator and
 * telephony manager, starts call-state listening and acquires the wake lock; onDestroy stops
 * playback and undoes the listening and the lock. Each start command with a valid id goes through
 * startAlarm, which calls stopAlarm first, so a new start releases any earlier player instead of
 * stacking them. The playing and vibrating flags record what stopAlarm has to undo.
 */
package com.lanlerio.quicktimer;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;

public class AlarmKlaxon extends Service {
    private boolean vibrating = false;
    private boolean playing = false;
    /**
     * 500 ms off, then 500 ms on, looped from index 0 until stopAlarm calls cancel.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};
    private Vibrator vibrator;
    private Alarm currentAlarm;
    MediaPlayer mediaPlayer;
    private PhoneStateListener callListener = new KlaxonCallListener(this);
    private TelephonyManager telephonyManager;
    int callState;
    private long startTime;

    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    /**
     * Each step checks its flag or a null first, so it can run when nothing was started, as
     * startAlarm and onDestroy rely on.
     */
    private void stopAlarm() {
        TraceLog.logDebug("KLAXON", "AlarmKlaxon.stop()");
        if (this.playing) {
            this.playing = false;

            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } else if (this.mediaPlayer != null) {
            // a muted player was never started, so it is only released
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (true == this.vibrating) {
            this.vibrating = false;

            if (this.vibrator != null) {
                this.vibrator.cancel();
            }
        }
    }


    /**
     * The qt_volume preference string maps to player volume: "1" gives 0, "2" gives 0.1, "4" gives
     * 0.8, and "3" or any other number gives 0.35. A non-numeric string throws from
     * Integer.valueOf into startAlarm's catch.
     */
    private void playAlarmTone(MediaPlayer mPlayer) throws IOException {
        TraceLog.logDebug("KLAXON", " startAlarm");

        float volume = 0.35f;  //Default Value 3
        int alarmVolume = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("qt_volume", "3"));

        if (1 == alarmVolume) {
            volume = 0.0f;
        } else if (2 == alarmVolume) {
            volume = 0.1f;
        } else if (4 == alarmVolume) {
            volume = 0.8f;
        }

        // At zero volume the player is never prepared or started and playing stays false; stopAlarm
        // then only releases it.
        if (0.0f != volume) {
            this.playing = true;

            // The stream type must be set before prepare to take effect; the data source was
            // already set in startAlarm.
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setLooping(getResources().getBoolean(R.bool.setRepeat));
            mPlayer.prepare();
            mPlayer.setVolume(volume, volume);
            mPlayer.start();

        }
    }

    /**
     * Starts the alarm sound and, if enabled, vibration.
     */
    private void startAlarm(final Alarm paramAlarm) {

        // An id of -1 skips the player entirely, but vibration below still starts if qt_vibrate is
        // on, which is its default.
        stopAlarm();

        if (paramAlarm.id != -1) {
            mediaPlayer  = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new KlaxonErrorListener(this));

            try {
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.in_call_alarm);

                if (afd != null) {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                }
                playAlarmTone(mediaPlayer);
                // Lower the player volume while a call is active.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    TraceLog.logDebug("KLAXON", "Using the in-call alarm");
                    mediaPlayer.setVolume(0.125f, 0.125f);
                }
            } catch (Exception e) {
                TraceLog.logInfo("KLAXON", "FAILED TO PLAY ALARM");
            }
        }
        // Vibrate the phone
        if (true == PreferenceManager.getDefaultSharedPreferences(this).getBoolean("qt_vibrate", true)) {
            TraceLog.logDebug("KLAXON", " vibrate");
            this.vibrating = true;
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }

        this.startTime = System.currentTimeMillis();
    }

    public void onCreate() {
        this.vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        this.currentAlarm = new Alarm();
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.telephonyManager.listen(this.callListener, PhoneStateListener.LISTEN_CALL_STATE);

        WakeLockHelper.acquire(this);
    }

    public void onDestroy() {
        stopAlarm();
        this.telephonyManager.listen(this.callListener, PhoneStateListener.LISTEN_NONE);
        WakeLockHelper.release();
    }

    /**
     * A null intent, as when the system recreates this sticky service, or a missing id stops the
     * service and returns START_NOT_STICKY so that it is not recreated again.
     */
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        // It becomes START_STICKY only when a valid alarm has started.
        int startMode = START_NOT_STICKY;

        if (paramIntent == null) {
            stopSelf();
        } else {
            Alarm localAlarm = new Alarm();
            localAlarm.id = paramIntent.getIntExtra("id", -1);
            localAlarm.minutes = paramIntent.getIntExtra("timeMinute", 0);
            if (localAlarm.id == -1) {
                stopSelf();
            } else {
                startAlarm(localAlarm);

                this.currentAlarm = localAlarm;
                this.callState = this.telephonyManager.getCallState();
                startMode = START_STICKY;
            }
        }
        return startMode;
    }
}
