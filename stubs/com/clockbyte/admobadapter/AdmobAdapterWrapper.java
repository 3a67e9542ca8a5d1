/* Stand-in for admobadapter's list-view ad wrapper (not served); ads never load here. */
package com.clockbyte.admobadapter;

import android.widget.BaseAdapter;

public abstract class AdmobAdapterWrapper extends BaseAdapter {
}
