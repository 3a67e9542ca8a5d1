/*
 * A LogEventTV call in VideoCastApplication passes a chosen renderer's model name and
 * manufacturer, in that order.
 */
package com.peltemex.utilities.analytics;

/**
 * The app's analytics events.
 */
public interface ITracking {
    void LogEventTV(String eModelName, String eManufacturer);

    void LogEventPlayback(String eTitle, String eAction);

    void LogEventScreen(String eScreenName);

    void LogEventClick(String eEventName);

    void LogEventSelection(String eEventName);

    void LogEventError(String eMessage);

    void LogException(String exception);
}
