/*
 * Thin wrappers over the support-library permission calls for an activity.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /**
     * Whether the storage permission the splash asks for has been granted.
     */
    public static boolean isDeviceInfoGranted(Activity activity) {
        // Checks only READ_EXTERNAL_STORAGE; no other permission affects the result.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // The argument order differs from ActivityCompat's; the answer arrives in the activity's
        // onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
