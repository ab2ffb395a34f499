/*
 * When the screen turns on, sends the widget provider a "minute_elapsed" broadcast with data
 * custom:123456, which it treats as a full redraw of all five rows. Screen-off broadcasts do
 * nothing.
 */
package com.lanlerio.quicktimer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ScreenMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Intent minuteIntent = new Intent();
            minuteIntent.setClass(context, QsAppWidgetProvider.class);
            minuteIntent.addCategory("minute_elapsed");
            minuteIntent.setData(Uri.parse("custom:" + 123456));

            PendingIntent pc = PendingIntent.getBroadcast(context, 0, minuteIntent, 0);

            try {
                // The fill-in intent is the same one wrapped; a CanceledException is only printed,
                // and the widget keeps its old rows.
                pc.send(context, 0, minuteIntent);
            } catch (PendingIntent.CanceledException e) {
                System.out.println("Sending contentIntent failed: ");
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        }
    }
}
