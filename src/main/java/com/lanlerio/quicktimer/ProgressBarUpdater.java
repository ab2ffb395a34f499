/*
 * Runnable that, when run, passes the text and Message captured at construction to the service's
 * onTimerTick.
 */
package com.lanlerio.quicktimer;

import android.os.Message;

class ProgressBarUpdater implements Runnable
{
    Message message;
    String text;
    final ProgressBarService service;

    ProgressBarUpdater( ProgressBarService service, Message message, String text ) {
        this.service=service;
        this.message=message;
        this.text=text;
    }

    public void run() {
        this.service.onTimerTick(this.text, this.message);
    }

}
