package com.lanlerio.quicktimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static final int WIDGET_ID = 7;
    Context context;
    ShadowAppWidgetManager host;

    @Before
    public void placeWidget() {
        ReflectionHelpers.setStaticField(AlarmStore.class, "instance", null);
        ReflectionHelpers.setStaticField(QsAppWidgetProvider.class, "cachedViews", null);
        ReflectionHelpers.setStaticField(QsAppWidgetProvider.class, "progressStarted", false);
        context = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(context));
        host.bindAppWidgetId(WIDGET_ID, QsAppWidgetProvider.componentName);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
    }

    void send(Intent intent) {
        context.sendBroadcast(intent.setClass(context, QsAppWidgetProvider.class));
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) host.getViewFor(WIDGET_ID).findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetShowsFiveIdleRows() {
        assertEquals(5, AlarmStore.getInstance(context).listAlarms().size());
        int[] txt = {R.id.txt_one1, R.id.txt_one2, R.id.txt_one3, R.id.txt_one4, R.id.txt_one5};
        int[] abs = {R.id.abs_one1, R.id.abs_one2, R.id.abs_one3, R.id.abs_one4, R.id.abs_one5};
        String[] steps = {"1", "5", "15", "30", " 1h"};
        for (int i = 0; i < 5; i++) {
            assertEquals(steps[i], text(txt[i]));
            assertEquals("00:00", text(abs[i]));
        }
    }
}
