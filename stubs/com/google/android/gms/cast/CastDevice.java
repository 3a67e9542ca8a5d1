/*
 * Stand-in for Google Play services' CastDevice (not served): a Cast TV, carried in a media
 * route's extras, with the stand-in receiver that plays for it.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.Inet4Address;

import standin.CastReceiver;

public class CastDevice implements Parcelable {
    public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final Inet4Address ipAddress;
    private final CastReceiver receiver;

    public CastDevice(Inet4Address ipAddress, CastReceiver receiver) {
        this.ipAddress = ipAddress;
        this.receiver = receiver;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getParcelable(EXTRA_CAST_DEVICE);
    }

    public Inet4Address getIpAddress() {
        return ipAddress;
    }

    public CastReceiver getReceiver() {
        return receiver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        throw new UnsupportedOperationException("a CastDevice stays in this process");
    }
}
