/*
 * Builds the PendingIntent that a notification uses to open an app's store listing by package
 * name. Callers get it through onSettingPendingIntent. The context comes from
 * NotifCreator.mSingleton, so that singleton must hold a context before the call.
 */
package com.peltemex.utilities.notification.pendingintent;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.peltemex.utilities.notification.interfaces.PendingIntentNotification;
import com.peltemex.utilities.notification.notification.NotifCreator;

public class PlaystorePendingIntent implements PendingIntentNotification {
    private final Class<?> mActivity;
    private final int mIdentifier;
    private final String packageName;

    public PlaystorePendingIntent(Class<?> activity, String packageName, int identifier) {
        this.mActivity = activity;
        this.packageName = packageName;
        this.mIdentifier = identifier;
    }

    @Override
    public PendingIntent onSettingPendingIntent() {
        Uri uri;
        try {
            uri = Uri.parse("market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        }
        // The string is the value of Intent.ACTION_VIEW, so the system opens whatever app handles
        // the store URI built above.
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The identifier is the request code, so instances with different identifiers give
        // separate PendingIntents. 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, which keeps a
        // matching existing PendingIntent but replaces its extras with this intent's.
        return PendingIntent.getActivity(NotifCreator.mSingleton.mContext, this.mIdentifier, intent, 134217728);
    }
}
