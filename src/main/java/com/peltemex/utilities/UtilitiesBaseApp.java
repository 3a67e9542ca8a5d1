/*
 * Application class that keeps a static reference to itself, sets up analytics on start, and holds
 * the Tracking object plus whichever activity is in the foreground. Activities reach it through
 * getApplicationContext or getInstance.
 */
package com.peltemex.utilities;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltemex.utilities.analytics.AnalyticsTracker;
import com.peltemex.utilities.analytics.Tracking;

public class UtilitiesBaseApp extends MultiDexApplication {

    private static UtilitiesBaseApp mInstance;
    private String TAG = UtilitiesBaseApp.class.getName();
    /**
     * Set on resume and cleared on pause by UtilitiesBaseActivity, so it is null while no such
     * activity is in front.
     */
    private Activity mCurrentActivity = null;
    private Tracking tracking;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized UtilitiesBaseApp getInstance() {
        return mInstance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "oncreate");

        mInstance = this;
        AnalyticsTracker.initializeAnalyticsTracker(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Tracking needs the Firebase instance created just above; track() returns null before
        // this line runs.
        tracking = new Tracking(this, mFirebaseAnalytics);
    }

    public Tracking track() {
        return tracking;
    }
}
