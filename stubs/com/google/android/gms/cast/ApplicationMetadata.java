/* Stand-in for Google Play services' ApplicationMetadata (not served): the launched receiver app. */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
