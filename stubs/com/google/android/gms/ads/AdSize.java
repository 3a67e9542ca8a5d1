/* Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt). */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
