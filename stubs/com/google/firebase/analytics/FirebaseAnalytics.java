/*
 * Stand-in for Firebase Analytics (not served): keeps the events logged in this process, in
 * order, and sends them nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
    }

    /** What was logged, for whoever inspects this stand-in. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
