/* Stand-in for Google Play services' WebImage (not served): an image URL in cast metadata. */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    public WebImage(Uri url) {
    }
}
