/*
 * Stops the klaxon service when the call state becomes non-idle and differs from the state held in
 * klaxon.callState; changes to idle are ignored.
 */
package com.lanlerio.quicktimer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class KlaxonCallListener extends PhoneStateListener {
    final AlarmKlaxon klaxon;

    KlaxonCallListener(AlarmKlaxon klaxon) {
        this.klaxon = klaxon;
    }

    @Override
    public void onCallStateChanged(int state, String ignored) {
        if (state != TelephonyManager.CALL_STATE_IDLE && state != klaxon.callState ) {
            klaxon.stopSelf();
        }
    }
}
