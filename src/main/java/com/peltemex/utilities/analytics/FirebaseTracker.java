/*
 * Custom events are logged under a name built by toNoSpaceCamelCase, with an action parameter and
 * an optional label. Screen views are logged as a "screen_view" event that carries the screen
 * name.
 */
package com.peltemex.utilities.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics, whose event names allow only letters, digits and
 * underscores.
 */
public class FirebaseTracker {
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * "tv model" becomes "TvModel"; anything but letters and digits separates words. null stays
     * null.
     */
    public static String toNoSpaceCamelCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        // A leading separator gives an empty first word, which is skipped: "_play-video 2" becomes
        // "PlayVideo2". Only first letters change, so "HDMI out" becomes "HDMIOut".
        for (String word : text.split("[^A-Za-z0-9]+")) {
            if (!word.isEmpty()) {
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }

    public void sendCustomEvent(String eventName, String action) {
        sendCustomEvent(eventName, action, null);
    }

    public void sendCustomEvent(String eventName, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        // A null label is left out of the bundle rather than stored as null.
        if (label != null) {
            params.putString("label", label);
        }
        // The event name is converted on each call, so callers may pass spaced text.
        firebaseAnalytics.logEvent(toNoSpaceCamelCase(eventName), params);
    }

    public void sendScreenView(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        firebaseAnalytics.logEvent("screen_view", params);
    }
}
