/*
 * Shows a server-sent message as a MaterialDialog popup, built from either an intent Bundle
 * (showNotification) or a Firebase RemoteMessage (sendNotification). Both entry points read the
 * same keys with empty-string defaults and hand off to buildNotificationDialog. On the UI thread
 * it picks the button label and action from the type value, fills the title and description views,
 * then calls displayNotificationDialog. That step loads the banner with Glide and shows the dialog
 * only once the image is set or its load fails; showing also removes the firebasemessage extra
 * from the activity's intent. The dialog's button either opens a store page for a package or opens
 * a web link.
 */
package com.peltemex.utilities.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.RemoteMessage;
import com.peltemex.utilities.R;

import java.util.Map;

/**
 * All members are static and no state is kept between calls; each call carries its data through
 * parameters and the captured final locals of its runnables and callbacks.
 */
public class NotifUtil {

    /**
     * Display Popup Message for sent by Server
     *
     * @param mActivity        activity
     * @param notificationData notification extras
     */
    public static void showNotification(final Activity mActivity, final Bundle notificationData) {

        // Every field starts empty, so a missing key still leaves a non-null value. A missing type
        // leaves an empty string that matches no branch in buildNotificationDialog, so no dialog
        // is shown.
        String bannerUrl = "";
        String title = "";
        String description = "";
        String packageName = "";
        String weblinkurl = "";
        String buttonText = "";
        String notificationType = "";

        if (notificationData.containsKey("type"))
            notificationType = notificationData.getString("type");
        if (notificationData.containsKey("bannerUrl"))
            bannerUrl = notificationData.getString("bannerUrl");
        if (notificationData.containsKey("title"))
            title = notificationData.getString("title");
        if (notificationData.containsKey("firebasemessage"))
            description = notificationData.getString("firebasemessage");
        if (notificationData.containsKey("packageName"))
            packageName = notificationData.getString("packageName");
        if (notificationData.containsKey("link"))
            weblinkurl = notificationData.getString("link");
        if (notificationData.containsKey("button"))
            buttonText = notificationData.getString("button");

        buildNotificationDialog(mActivity, bannerUrl, title, description, packageName, weblinkurl, buttonText, notificationType);

    }

    /**
     * Display Popup Message for sent by Server
     *
     * @param mActivity      activity
     * @param remoteMessage RemoteMessage
     */
    public static void sendNotification(final Activity mActivity, final RemoteMessage remoteMessage) {

        String bannerUrl = "";
        String packageName = "";
        String weblinkurl = "";
        String buttonText = "";
        String notificationType = "";
        String notifTitle = "";
        String notifMessage = "";

        // getNotification is null for data-only messages; then the title and body fallbacks stay
        // empty.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            notifTitle = notification.getTitle();
            notifMessage = notification.getBody();
        }

        Map<String, String> notificationData = remoteMessage.getData();

        if (notificationData.containsKey("type"))
            notificationType = notificationData.get("type");
        if (notificationData.containsKey("bannerUrl"))
            bannerUrl = notificationData.get("bannerUrl");


        // A title in the data map wins over the notification's own title, e.g. data title A with
        // notification title B shows A.
        String title = "";
        if (notificationData.containsKey("title"))
            title = notificationData.get("title");
        else
            title = notifTitle;

        String description = "";
        // The description follows the same rule: the data map's firebasemessage value wins,
        // otherwise the notification body is used.
        if (notificationData.containsKey("firebasemessage"))
            description = notificationData.get("firebasemessage");
        else
            description = notifMessage;

        if (notificationData.containsKey("packageName"))
            packageName = notificationData.get("packageName");
        if (notificationData.containsKey("link"))
            weblinkurl = notificationData.get("link");

        // buttonText is never read from the data map in this path, so the dialog always uses its
        // type's default label.
        buildNotificationDialog(mActivity, bannerUrl, title, description, packageName, weblinkurl, buttonText, notificationType);
    }


    public static void buildNotificationDialog(final Activity mActivity, final String bannerUrl, final String title, final String description,
                                               final String packageName, final String weblinkurl, final String buttonText, final String notificationType) {

        // Building and filling the dialog touches views, so the work is posted to the activity's
        // UI thread whatever thread the caller is on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialog mNotificationDialog = null;
                String buttonLabel;

                // The type is matched without regard to case. Each of the four known types uses a
                // default label when buttonText is empty, e.g. weblink with empty text gives VISIT
                // NOW. Any other type leaves the dialog null and nothing is shown.
                if (notificationType.equalsIgnoreCase("googleplay")) {
                    if (TextUtils.isEmpty(buttonText))
                        buttonLabel = "GET NOW";
                    else
                        buttonLabel = buttonText;

                    // Unlike the other three types, this builder sets no title, so only the title
                    // text inside the custom layout appears.
                    mNotificationDialog = new MaterialDialog.Builder(mActivity)
                            .customView(R.layout.app_custom_message, true)
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    openPlaystore(mActivity, packageName);
                                }
                            }).build();
                } else if (notificationType.equalsIgnoreCase("weblink")) {
                    if (TextUtils.isEmpty(buttonText))
                        buttonLabel = "VISIT NOW";
                    else
                        buttonLabel = buttonText;

                    mNotificationDialog = new MaterialDialog.Builder(mActivity)
                            .title(R.string.app_name)
                            .customView(R.layout.app_custom_message, true)
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    openUrl(mActivity, weblinkurl);
                                }
                            }).build();
                } else if (notificationType.equalsIgnoreCase("message")) {
                    if (TextUtils.isEmpty(buttonText))
                        buttonLabel = "DISMISS";
                    else
                        buttonLabel = buttonText;

                    // As with weblink, this type's button calls openUrl with the link value.
                    mNotificationDialog = new MaterialDialog.Builder(mActivity)
                            .title(R.string.app_name)
                            .customView(R.layout.app_custom_message, true)
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    openUrl(mActivity, weblinkurl);
                                }
                            }).build();
                } else if (notificationType.equalsIgnoreCase("rateapp")) {
                    if (TextUtils.isEmpty(buttonText))
                        buttonLabel = "RATE NOW";
                    else
                        buttonLabel = buttonText;

                    // Like googleplay, rateapp's button opens the store page for packageName.
                    mNotificationDialog = new MaterialDialog.Builder(mActivity)
                            .title(R.string.app_name)
                            .customView(R.layout.app_custom_message, true)
                            .positiveText(buttonLabel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    openPlaystore(mActivity, packageName);
                                }
                            }).build();
                }

                final MaterialDialog finalMNotificationDialog = mNotificationDialog;

                if (finalMNotificationDialog != null) {

                    finalMNotificationDialog.getCustomView().setPadding(0, 0, 0, 0);
                    // These ids must exist in app_custom_message; a missing title or description
                    // view gives null and the setText calls below throw.
                    final ImageView mdStyledHeader = (ImageView) finalMNotificationDialog.findViewById(R.id.md_styled_header);
                    final TextView mdStyledDialogTitle = (TextView) finalMNotificationDialog.findViewById(R.id.md_styled_dialog_title);
                    final TextView mdStyledDialogDescription = (TextView) finalMNotificationDialog.findViewById(R.id.md_styled_dialog_description);

                    final int textColor = mActivity.getResources().getColor(R.color.black_85);

                    mdStyledDialogTitle.setText(title);
                    mdStyledDialogDescription.setText(description);
                    mdStyledDialogTitle.setTextColor(textColor);
                    mdStyledDialogDescription.setTextColor(textColor);

                    displayNotificationDialog(mActivity, finalMNotificationDialog, bannerUrl, mdStyledHeader);
                }
            }
        });
    }

    private static void displayNotificationDialog(final Activity mActivity, final MaterialDialog mNotificationDialog, final String bannerUrl, final ImageView headerImageView) {

        // Both callers pass an empty string, not null, when the banner key is absent. Those cases
        // also take this branch, and the dialog waits for Glide's success or failure callback.
        if (bannerUrl != null) {
            // The Glide request is posted to the main looper, so it starts on a later main-thread
            // pass even though this method is already reached from the UI-thread runnable.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Glide.with(mActivity).load(bannerUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                                    // The dialog is shown only after the bitmap is set, so in this
                                    // path it never appears with an empty header.
                                    headerImageView.setImageBitmap(bitmap);
                                    showNotificationDialog(mActivity, mNotificationDialog);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load still shows the dialog, just without a banner
                                    // image.
                                    super.onLoadFailed(e, errorDrawable);
                                    showNotificationDialog(mActivity, mNotificationDialog);
                                }
                            });
                }
            };
            mainHandler.post(myRunnable);
        } else {
            showNotificationDialog(mActivity, mNotificationDialog);
        }
    }

    private static void showNotificationDialog(Activity mActivity, MaterialDialog mNotificationDialog) {
        if (mNotificationDialog != null) {
            // The firebasemessage extra is removed from the activity's intent before showing, so
            // code that later reads the same intent's extras no longer finds that key.
            final Intent intent = mActivity.getIntent();
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("firebasemessage")) {
                intent.removeExtra("firebasemessage");
            }
            mNotificationDialog.show();
        }
    }

    private static void openPlaystore(Activity mActivity, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack once it is left. NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own instead of inside this app's task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // With no app for the market scheme, the same package opens as a web page. This second
            // startActivity has no catch, so a failure here propagates to the click handler.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static void openUrl(Activity mActivity, String url) {
        // Any failure, including no app able to handle the URI, is caught and only printed, so the
        // button click then has no visible effect.
        try {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            mActivity.startActivity(launchBrowser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getIconRes(Context context) {
        // Starts from the platform's default app icon, so a null context still gets a valid
        // drawable id.
        int iconRes = android.R.drawable.sym_def_app_icon;
        if (context != null) {
            String packageName = context.getPackageName();
            // Looks up mipmap ic_launcher by name in the app's own package. For example, an app
            // without that mipmap gets 0 here and falls back to the default icon below.
            iconRes = context.getResources().getIdentifier("ic_launcher", "mipmap", packageName);
            // getIdentifier returns 0 when the resource does not exist
            if (iconRes <= 0) {
                return android.R.drawable.sym_def_app_icon;
            }
        }
        return iconRes;
    }
}
