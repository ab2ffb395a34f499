/*
 * On a playback error, stops and releases the player and clears the klaxon's reference to it;
 * returning true marks the error handled.
 */
package com.lanlerio.quicktimer;

import android.media.MediaPlayer;

class KlaxonErrorListener implements MediaPlayer.OnErrorListener {
    final AlarmKlaxon klaxon;

    KlaxonErrorListener(AlarmKlaxon klaxon) {
        this.klaxon=klaxon;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        TraceLog.logInfo("KLAXON", "Error occurred while playing audio.");
        mp.stop();
        mp.release();
        klaxon.mediaPlayer = null;
        return true;
    }
}
