/*
 * appLaunched counts each launch in the "appirater" preferences and stamps the first launch time,
 * then shows the dialog once both limits are met. "Rate" goes through rateApp, which sets the
 * don't-show flag, and so does "No, thanks". "Later" resets the count and the start time. Once the
 * flag is set, appLaunched returns before counting, so nothing is asked again.
 */
package com.peltemex.utilities.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days, unless the user already rated or declined. "Later" starts the count
 * again.
 */
public class Appirater {
    public static final int DAYS_UNTIL_PROMPT = 3;
    public static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFERENCES = "appirater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW = "dontshowagain";

    public static void appLaunched(Context context, String appName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Checked before counting, so launches after the flag is set are not counted.
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        // Counts this launch: the first call stores 1.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means no launch has been stamped yet, so the first launch stamps the current
        // time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // The new count is saved even when the dialog then shows. Dismissing the dialog without
        // pressing a button leaves the count at or above the limit, so the next launch asks again.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, appName, prefs);
        }
    }

    private static void showRateDialog(final Context context, String appName, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(context);
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh count and start time mean another 7 launches over 3 days before
                        // the next prompt.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW, true).apply();
                    }
                })
                .show();
    }

    /**
     * Opens the app's store listing, in the store app when there is one, else in the browser.
     */
    public static void rateApp(Context context) {
        // Sets the flag first, so it is also set when rateApp is called from elsewhere.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(DONT_SHOW, true).apply();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
