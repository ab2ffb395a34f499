/*
 * Click handler that starts QTPrefActivity, using the given launchActivity both as the Intent's
 * context and to start it.
 */
package com.lanlerio.quicktimer;

import android.content.Intent;
import android.view.View;

class LaunchPrefsClickListener implements View.OnClickListener{
    final launchActivity activity;

    LaunchPrefsClickListener( launchActivity activity ){
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent prefsIntent = new Intent(this.activity, QTPrefActivity.class);
        activity.startActivity(prefsIntent);
    }
}
