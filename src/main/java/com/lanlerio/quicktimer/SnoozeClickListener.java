/*
 * Click handler that calls dismissAlarm on its full-screen alert with false then true, the same
 * call the shake gesture makes.
 */
package com.lanlerio.quicktimer;

import android.view.View;

class SnoozeClickListener implements View.OnClickListener {
    final AlarmAlertFullScreen screen;

    SnoozeClickListener(AlarmAlertFullScreen alarmAlertFullScreen) {
        screen = alarmAlertFullScreen;
    }

    @Override
    public void onClick(View view) {
        screen.dismissAlarm(screen, false, true);
    }
}
