/* Stand-in for Firebase Remote Config's info (not served): developer mode is off. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings();
    }
}
