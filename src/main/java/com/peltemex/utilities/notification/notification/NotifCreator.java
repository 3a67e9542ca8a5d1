/*
 * Keeps one process-wide instance built from the first context passed to with(), and starts each
 * notification build with a fresh Load on that stored context.
 */
package com.peltemex.utilities.notification.notification;

import android.content.Context;

/**
 * Entry point of the notification builder: NotifCreator.with(context).load()... .build().
 */
public class NotifCreator {
    public static NotifCreator mSingleton;
    public final Context mContext;

    private NotifCreator(Context context) {
        // Prefers the application context, so the shared instance does not keep an activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * After the first call the argument is ignored and the existing instance is returned.
     */
    public static synchronized NotifCreator with(Context context) {
        if (mSingleton == null) {
            mSingleton = new NotifCreator(context);
        }
        return mSingleton;
    }

    public Load load() {
        return new Load(mContext);
    }
}
