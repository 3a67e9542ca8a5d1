package com.kennyc.bottomsheet.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kennyc.bottomsheet.R;

/**
 * The views of one bottom sheet row, kept as the row's tag for reuse.
 */
class ViewHolder {
    final TextView title;
    final ImageView icon;

    ViewHolder(View row) {
        title = (TextView) row.findViewById(R.id.title);
        icon = (ImageView) row.findViewById(R.id.icon);
        row.setTag(this);
    }
}
