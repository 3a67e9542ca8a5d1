/*
 * Stand-in for AppUpdater (not served; it asks the app store for a newer version): there is no
 * store here, so the installed version is always the newest and nothing is shown.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

public class AppUpdater {
    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void start() {
        Log.d("AppUpdater", context.getPackageName() + " is up to date");
    }
}
