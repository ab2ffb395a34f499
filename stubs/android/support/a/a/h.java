// Stand-in for the support library's notification builder, which reaches this code under the
// shrunk name android.support.a.a.h and which no registry serves: it hands each call on to the
// framework's Notification.Builder, with only the calls that AlarmAlertFullScreen makes.
package android.support.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class h {
    private final Notification.Builder builder;

    public h(Context context) {
        builder = new Notification.Builder(context);
    }

    /** The title. */
    public h a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public h b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Cancels the notification when it is tapped. */
    public h a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public h a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public h a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public h a(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
