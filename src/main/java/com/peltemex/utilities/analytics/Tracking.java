/*
 * Forwards app analytics events to two sinks: a FirebaseTracker instance and the static
 * AnalyticsTracker. Each Log method sends the same values to both, in that order. Most inputs are
 * first passed through FirebaseTracker.toNoSpaceCamelCase. The category or action labels come from
 * string resources read through the Resources captured at construction. Calls with empty or null
 * input send nothing, and exception text goes only to the FirebaseCrash log.
 */
package com.peltemex.utilities.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.peltemex.utilities.R;

public class Tracking implements ITracking {

    /**
     * Taken from the constructor's Context so string resource labels can be looked up on every
     * call without holding the Context itself.
     */
    Resources resources;
    FirebaseTracker firebaseTracker;

    /**
     * The FirebaseTracker is built once here, so every event from this object goes through the
     * same FirebaseAnalytics instance.
     */
    public Tracking(Context context, FirebaseAnalytics firebaseAnalytics) {
        resources = context.getResources();
        firebaseTracker = new FirebaseTracker(firebaseAnalytics);
    }

    @Override
    public void LogEventTV(String eModelName, String eManufacturer) {
        // Both values are converted before the emptiness checks, but the checks test the raw
        // arguments. Model and manufacturer are each sent as a separate event under the
        // cast-connected action, and either one can be sent alone.
        String modelName = FirebaseTracker.toNoSpaceCamelCase(eModelName);
        String manufacturer = FirebaseTracker.toNoSpaceCamelCase(eManufacturer);
        if (!TextUtils.isEmpty(eModelName)) {
            firebaseTracker.sendCustomEvent(resources.getString(R.string.tv_model), resources.getString(R.string.analytics_cast_connected), modelName);
            AnalyticsTracker.sendEvent(resources.getString(R.string.tv_model), resources.getString(R.string.analytics_cast_connected), modelName);
        }
        if (!TextUtils.isEmpty(eManufacturer)) {
            firebaseTracker.sendCustomEvent(resources.getString(R.string.tv_manufacturer), resources.getString(R.string.analytics_cast_connected), manufacturer);
            AnalyticsTracker.sendEvent(resources.getString(R.string.tv_manufacturer), resources.getString(R.string.analytics_cast_connected), manufacturer);
        }
        return;
    }

    @Override
    public void LogEventPlayback(String eTitle, String eAction) {
        // Only the action is converted and the title goes out as given. Both must be non-empty, or
        // nothing is sent.
        String title = eTitle;
        eAction = FirebaseTracker.toNoSpaceCamelCase(eAction);
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(eAction)) {
            firebaseTracker.sendCustomEvent(resources.getString(R.string.playback), eAction, title);
            AnalyticsTracker.sendEvent(resources.getString(R.string.playback), eAction, title);
        }
        return;
    }

    @Override
    public void LogEventScreen(String eScreenName) {
        // The converted name is reported to both trackers as a screen view rather than as a custom
        // event.
        if (!TextUtils.isEmpty(eScreenName)) {
            eScreenName = FirebaseTracker.toNoSpaceCamelCase(eScreenName);
            firebaseTracker.sendScreenView(eScreenName);
            AnalyticsTracker.sendScreenView(eScreenName);
        }
        return;
    }

    @Override
    public void LogEventClick(String eEventName) {
        if (!TextUtils.isEmpty(eEventName)) {
            eEventName = FirebaseTracker.toNoSpaceCamelCase(eEventName);
            // Click, selection and error calls use the converted text as the category and a fixed
            // resource string as the action, passing only these two values.
            firebaseTracker.sendCustomEvent(eEventName, resources.getString(R.string.event_click));
            AnalyticsTracker.sendEvent(eEventName, resources.getString(R.string.event_click));
        }
        return;
    }

    @Override
    public void LogEventSelection(String eEventName) {
        if (!TextUtils.isEmpty(eEventName)) {
            eEventName = FirebaseTracker.toNoSpaceCamelCase(eEventName);
            firebaseTracker.sendCustomEvent(eEventName, resources.getString(R.string.event_selection));
            AnalyticsTracker.sendEvent(eEventName, resources.getString(R.string.event_selection));
        }
        return;
    }

    @Override
    public void LogEventError(String eMessage) {
        if (!TextUtils.isEmpty(eMessage)) {
            eMessage = FirebaseTracker.toNoSpaceCamelCase(eMessage);
            // The error message is converted like an event name, so its text becomes the event
            // category.
            firebaseTracker.sendCustomEvent(eMessage, resources.getString(R.string.event_error));
            AnalyticsTracker.sendEvent(eMessage, resources.getString(R.string.event_error));
        }
        return;
    }

    @Override
    public void LogException(String exception) {
        // Exception text is written only to the FirebaseCrash log, is not sent to either event
        // tracker, and is not converted.
        if (!TextUtils.isEmpty(exception)) {
            FirebaseCrash.log(exception);
        }
        return;
    }
}
