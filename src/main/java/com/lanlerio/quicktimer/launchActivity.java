package com.lanlerio.quicktimer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The launcher screen: the timers live in the widget, so tapping this screen opens the preferences.
 */
public class launchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(R.string.launch_text);
        view.setOnClickListener(new LaunchPrefsClickListener(this));
        setContentView(view);
    }
}
