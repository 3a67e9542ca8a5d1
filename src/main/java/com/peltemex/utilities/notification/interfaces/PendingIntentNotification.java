package com.peltemex.utilities.notification.interfaces;

import android.app.PendingIntent;

/**
 * Supplies what a notification opens when it is tapped.
 */
public interface PendingIntentNotification {
    PendingIntent onSettingPendingIntent();
}
