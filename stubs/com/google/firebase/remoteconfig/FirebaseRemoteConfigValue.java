/* Stand-in for Firebase Remote Config's value (not served): a default, 0 when there is none. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final Object value;

    FirebaseRemoteConfigValue(Object value) {
        this.value = value;
    }

    public long asLong() {
        return value == null ? 0 : Long.parseLong(value.toString());
    }
}
