/* Stand-in for Google Play services' Api (not served): names an API that a GoogleApiClient adds. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
