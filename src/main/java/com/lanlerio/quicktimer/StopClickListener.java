/*
 * Click handler that calls dismissAlarm on its full-screen alert with both flags false, where the
 * snooze button passes true second.
 */
package com.lanlerio.quicktimer;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final AlarmAlertFullScreen screen;

    StopClickListener(AlarmAlertFullScreen alarmAlertFullScreen) {
        screen = alarmAlertFullScreen;
    }

    @Override
    public void onClick(View view) {
        screen.dismissAlarm(screen, false, false);
    }
}
