/* Stand-in for Firebase Crash Reporting (not served): crash reports go to the log only. */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    public static void log(String message) {
        Log.e("FirebaseCrash", message);
    }
}
