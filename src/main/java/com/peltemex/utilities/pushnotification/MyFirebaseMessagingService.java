/*
 * Turns incoming Firebase Cloud Messaging messages into notifications, but only those whose data
 * holds a firebasemessage key. While UtilitiesBaseApp reports a current activity, the message is
 * handed to NotifUtil.sendNotification if that activity is a UtilitiesBaseActivity; for any other
 * kind of activity nothing is shown. Otherwise sendNotification here reads the data's type and
 * builds a notification with NotifCreator. Types googleplay and rateapp get a store notification
 * with a banner and a package name, and any other type gets a plain big-text notification.
 */
package com.peltemex.utilities.pushnotification;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltemex.utilities.R;
import com.peltemex.utilities.UtilitiesBaseActivity;
import com.peltemex.utilities.UtilitiesBaseApp;
import com.peltemex.utilities.notification.NotifUtil;
import com.peltemex.utilities.notification.notification.Load;
import com.peltemex.utilities.notification.notification.NotifCreator;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {
    }

    /**
     * Called when FCM message is received
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData().size() > 0) {
        }

        // Messages without data, or without the firebasemessage key, are dropped here.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("firebasemessage"))
            notifyMessage(remoteMessage);
    }

    private void notifyMessage(RemoteMessage remoteMessage) {
        UtilitiesBaseApp utilitiesBaseApp = UtilitiesBaseApp.getInstance();

        if (utilitiesBaseApp != null && utilitiesBaseApp.getCurrentActivity() != null) {
            Activity activity = utilitiesBaseApp.getCurrentActivity();
            if (activity != null && activity instanceof UtilitiesBaseActivity) {
                UtilitiesBaseActivity baseActivity = (UtilitiesBaseActivity) activity;
                NotifUtil.sendNotification(baseActivity, remoteMessage);
            }
        } else {
            // This branch also runs when UtilitiesBaseApp.getInstance returns null, and that null
            // is passed on to getIconRes.
            sendNotification(remoteMessage, NotifUtil.getIconRes(utilitiesBaseApp));
        }
    }

    /**
     * Values from the notification payload serve only as fallbacks. They stay empty strings when
     * the message has no notification part, and either may be null when it has one.
     */
    public void sendNotification(RemoteMessage remoteMessage, int resIcon) {
        String title = "";
        String message = "";

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }

        Map<String, String> data = remoteMessage.getData();

        // A message without a type key shows nothing at all.
        if (data.containsKey("type")) {
            String type = data.get("type");
            if (type.equalsIgnoreCase("googleplay")) {
                String imgUrl = data.get("bannerUrl");
                // Despite its name, message_ holds the notification title. For example, if the
                // data title is empty, TextUtils.isEmpty is true and the payload title is used
                // instead.
                String message_ = data.get("title");
                if (TextUtils.isEmpty(message_))
                    message_ = title;

                String smallDescription = data.get("firebasemessage");
                // The packageName value is used twice in the builder: as the argument to open and
                // as the package for setPackageName.
                String playStoreUrl = data.get("packageName");
                if (TextUtils.isEmpty(smallDescription))
                    smallDescription = message;

                showGooglePlayStoreNotification(message_, smallDescription, playStoreUrl, imgUrl, resIcon);

            } else if (type.equalsIgnoreCase("rateapp")) {
                String imgUrl = data.get("bannerUrl");
                String message_ = data.get("title");
                if (TextUtils.isEmpty(message_))
                    message_ = title;

                String smallDescription = data.get("firebasemessage");
                if (TextUtils.isEmpty(smallDescription))
                    smallDescription = message;


                String playStoreUrl = data.get("packageName");
                // This is the same call as in the googleplay branch, so rateapp messages produce
                // the same kind of notification.
                showGooglePlayStoreNotification(message_, smallDescription, playStoreUrl, imgUrl, resIcon);

            } else {
                String message_ = data.get("title");
                if (TextUtils.isEmpty(message_))
                    message_ = title;

                String smallDescription = data.get("firebasemessage");
                if (TextUtils.isEmpty(smallDescription))
                    smallDescription = message;
                // The same text is used both as the short message and as the expanded description.
                showNotification(message_, smallDescription, smallDescription, resIcon);
            }
        }
    }

    private void showGooglePlayStoreNotification(String message_, String smallDescription, String playStoreUrl, String imgUrl, int resIcon) {
        // Nothing is built when the title or the text is null or empty, for example when neither
        // the data nor the payload supplies a title.
        if (!TextUtils.isEmpty(message_) && !TextUtils.isEmpty(smallDescription)) {

            // The chain sets the title, text and icons, opens UtilitiesBaseActivity with the
            // package name, and shows imgUrl as the background with a placeholder drawable.
            NotifCreator.with(MyFirebaseMessagingService.this)
                    .load()
                    .title(message_)
                    .setContext(MyFirebaseMessagingService.this)
                    .message(smallDescription)
                    .bigTextStyle(smallDescription)
                    .smallIcon(resIcon)
                    .largeIcon(resIcon)
                    .open(UtilitiesBaseActivity.class, playStoreUrl)
                    .color(android.R.color.background_dark)
                    .setPackageName(playStoreUrl)
                    .appNotification()
                    .background(imgUrl)
                    .setPlaceholder(R.drawable.ic_notif_placeholder)
                    .build();
        }
    }

    public void showNotification(String message, String smallMessage, String description, int resIcon) {
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(smallMessage)) {
            Load mLoad = NotifCreator.with(MyFirebaseMessagingService.this)
                    .load()
                    .smallIcon(resIcon)
                    .autoCancel(true)
                    .largeIcon(resIcon)
                    .title(message)
                    .message(smallMessage)
                    .flags(-1);

            // A notification is built only when description has text. When called from
            // sendNotification this always holds, because description is the same string as
            // smallMessage, which the guard above has already checked.
            if (description.length() > 0) {
                mLoad.bigTextStyle(description, smallMessage).simple().build();
            }
        }
    }
}
