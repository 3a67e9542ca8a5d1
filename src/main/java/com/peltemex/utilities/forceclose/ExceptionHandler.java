package com.peltemex.utilities.forceclose;

import android.app.Activity;
import android.util.Log;

import com.peltemex.utilities.analytics.Tracking;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception through Tracking, then hands it on to the handler that was the
 * default before the app's first one, so the process still ends as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Tracking tracking;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(Activity activity, Tracking tracking) {
        this.activity = activity;
        this.tracking = tracking;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.defaultHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).defaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        Log.e("ExceptionHandler", "crash in " + activity.getClass().getSimpleName() + ": " + stackTrace);
        if (tracking != null) {
            tracking.LogException(activity.getClass().getSimpleName() + ": " + stackTrace);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
