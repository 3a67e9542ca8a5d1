package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.ActionMenuItem;

/**
 * A menu row of the bottom sheet: a title, an icon, and a second icon shown while the row is
 * selected.
 */
public class OtherMenu extends ActionMenuItem {
    private final Context context;
    private Drawable selectedIcon;
    private boolean selected;

    public OtherMenu(Context context, String title) {
        super(context, 0, 0, 0, 0, title);
        this.context = context;
    }

    public OtherMenu setSelectedIcon(int iconRes) {
        selectedIcon = ContextCompat.getDrawable(context, iconRes);
        return this;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
