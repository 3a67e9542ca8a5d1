/*
 * Each setter changes the builder or a field and returns this, so calls can be chained, and
 * build() posts the notification. Each instance takes its id from a static counter when it is
 * made; that id is used both for the tap intent and for notify, so separate instances post
 * separate notifications. The banner is downloaded inside build itself, so build blocks until the
 * fetch ends. The builder holds one style, so the last of bigTextStyle or a fetched banner wins.
 */
package com.peltemex.utilities.notification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.peltemex.utilities.notification.pendingintent.PlaystorePendingIntent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Collects one notification's parts and posts it on build(). appNotification() and simple() only
 * name the kind of notification; both post the same way. A background banner is downloaded when
 * the notification is built (off the main thread); its placeholder is shown when it can't be had.
 */
public class Load {
    private static final String CHANNEL_ID = "messages";
    /**
     * Shared by all instances; it starts at 1 and grows by one with each new Load.
     */
    private static int nextId = 1;
    /**
     * Taken at construction, so an id is used up even if build is never called.
     */
    private final int notificationId = nextId++;
    /**
     * Not final: setContext replaces it, and largeIcon, color and build each use the context
     * current when they run.
     */
    private Context context;
    private final NotificationCompat.Builder builder;
    private int placeholder;
    private String imageUrl;

    Load(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public Load setContext(Context context) {
        this.context = context;
        return this;
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    public Load bigTextStyle(String bigText) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        return this;
    }

    public Load bigTextStyle(String bigText, String summary) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText).setSummaryText(summary));
        return this;
    }

    public Load smallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public Load largeIcon(int icon) {
        // The bitmap is decoded at once, with the context of that moment.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        return this;
    }

    public Load autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /**
     * Notification defaults (NotificationCompat.DEFAULT_*); -1 is all of them.
     */
    public Load flags(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public Load color(int colorRes) {
        builder.setColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    /**
     * Tapping opens the store listing of packageName.
     */
    public Load open(Class<?> activity, String packageName) {
        // Passes this notification's id along with the activity and package name.
        PendingIntent intent = new PlaystorePendingIntent(activity, packageName, notificationId).onSettingPendingIntent();
        builder.setContentIntent(intent);
        return this;
    }

    public Load setPackageName(String packageName) {
        // The package name is shown as the notification's subtext.
        builder.setSubText(packageName);
        return this;
    }

    /**
     * Returns this with nothing changed.
     */
    public Load appNotification() {
        return this;
    }

    public Load simple() {
        // Returns this with nothing changed.
        return this;
    }

    public Load background(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Load setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void build() {
        // A null or empty URL skips the banner, and any big text style set earlier stays.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Bitmap banner = fetch(imageUrl);
            // A placeholder of 0 is the field's unset default, so nothing is decoded in that case.
            if (banner == null && placeholder != 0) {
                banner = BitmapFactory.decodeResource(context.getResources(), placeholder);
            }
            if (banner != null) {
                // Replaces any big text style set earlier, since the builder keeps only one style.
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(banner));
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O) on; creating an existing channel again keeps the one
        // already in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Reusing this instance's id means a second build of the same Load replaces its earlier
        // notification.
        manager.notify(notificationId, builder.build());
    }

    private static Bitmap fetch(String imageUrl) {
        try (InputStream in = new URL(imageUrl).openStream()) {
            // decodeStream gives null for data it cannot decode, which also leads build to use the
            // placeholder.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A bad URL, an unreachable host or an error status all end here as null.
            return null;
        }
    }
}
