package com.peltemex.utilities.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The second analytics channel beside Firebase: events and screen views go to the log under the
 * app's name, as no analytics library of its own is bundled.
 */
public class AnalyticsTracker {
    private static String tag = "AnalyticsTracker";

    public static void initializeAnalyticsTracker(Context context) {
        tag = "Analytics/" + context.getPackageName();
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, "");
    }

    public static void sendEvent(String category, String action, String label) {
        Log.i(tag, "event " + category + " / " + action + " / " + label);
    }

    public static void sendScreenView(String screenName) {
        Log.i(tag, "screen " + screenName);
    }
}
