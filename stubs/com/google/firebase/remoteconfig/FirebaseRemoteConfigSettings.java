/* Stand-in for Firebase Remote Config's settings (not served). */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
