/*
 * Holds the selection and theme state shared by list adapters: a selected position, which starts
 * at 0 and returns to 0 on clearSelection, and a dark-theme flag, both read back through getters.
 */
package com.kennyc.bottomsheet.adapters;

import android.view.MenuItem;
import android.widget.BaseAdapter;

public abstract class BaseSelectionAdapter extends BaseAdapter {

    private int selectedItem = 0;

    private MenuItem selectedMenuItem = null;


    private boolean darkTheme = false;

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void clearSelection() {
        selectedItem = 0;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }
}
