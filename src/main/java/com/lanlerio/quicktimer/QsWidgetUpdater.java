/*
 * Runnable that, when run, passes the text and Message captured at construction to the provider's
 * onDelayedMessage.
 */
package com.lanlerio.quicktimer;

import android.os.Message;

class QsWidgetUpdater implements Runnable
{
    Message message;
    String text;
    final QsAppWidgetProvider provider;

    QsWidgetUpdater( QsAppWidgetProvider provider, Message message, String text ) {
        this.provider=provider;
        this.message=message;
        this.text=text;
    }

    public void run() {
        this.provider.onDelayedMessage( this.text, this.message );
    }
        
}
