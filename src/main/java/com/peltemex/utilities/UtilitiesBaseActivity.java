/*
 * Base activity that installs a process-wide crash handler on create and registers itself with the
 * application as the current activity while resumed; the casts require the application class to be
 * UtilitiesBaseApp.
 */
package com.peltemex.utilities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peltemex.utilities.analytics.Tracking;
import com.peltemex.utilities.forceclose.ExceptionHandler;

public class UtilitiesBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is shared by every thread, so each new activity replaces the one set
        // before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UtilitiesBaseActivity.this, track()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((UtilitiesBaseApp) getApplicationContext()).setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared on pause so the app does not keep a reference to an activity in the background.
        super.onPause();
        ((UtilitiesBaseApp) getApplicationContext()).setCurrentActivity(null);
    }

    public Tracking track() {
        return ((UtilitiesBaseApp) getApplicationContext()).track();
    }
}
