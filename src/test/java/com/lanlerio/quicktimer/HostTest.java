package com.lanlerio.quicktimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the home screen and Android for the tests: a placed widget, broadcasts, taps and the
 * services that the app starts. The app's own clock is Robolectric's (robolectric.properties
 * instruments the app), which begins at 00:00 on 1 January 1970, here in UTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTest.HomeScreen.class)
public abstract class HostTest {
    static final int WIDGET_ID = 7;

    /** The home screen draws a partial update over what the widget already shows. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        RemoteViews pushed;

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            pushed = views;
            updateAppWidget(appWidgetIds, views);
        }
    }

    Application app;
    ShadowAppWidgetManager host;
    ShadowAlarmManager alarms;
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void placeWidget() {
        // statics outlive a test in Robolectric: start as a fresh process would
        ReflectionHelpers.setStaticField(AlarmStore.class, "instance", null);
        ReflectionHelpers.setStaticField(QsAppWidgetProvider.class, "progressStarted", false);
        ReflectionHelpers.setStaticField(WakeLockHelper.class, "wakeLock", null);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        host = shadowOf(AppWidgetManager.getInstance(app));
        host.bindAppWidgetId(WIDGET_ID, QsAppWidgetProvider.componentName);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
    }

    void send(Intent intent) {
        app.sendBroadcast(intent.setClass(app, QsAppWidgetProvider.class));
        ShadowLooper.idleMainLooper();
    }

    void setPref(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    View view(int id) {
        return host.getViewFor(WIDGET_ID).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int buttonId) {
        view(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper, then runs the services that were started or stopped. */
    void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        runServices();
    }

    /** Android's part: creates each started service once, hands it its intents, destroys it on stop. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void runServices() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController controller = services.get(i.getComponent().getClassName());
            if (controller == null) {
                Class type = ReflectionHelpers.loadClass(getClass().getClassLoader(), i.getComponent().getClassName());
                controller = Robolectric.buildService(type, i).create();
                services.put(i.getComponent().getClassName(), controller);
            }
            controller.withIntent(i).startCommand(0, 0);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(i.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
