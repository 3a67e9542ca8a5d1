/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.peltemex.videocast;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.peltemex.videocast.permission.C2D_MESSAGE";
    }
}
