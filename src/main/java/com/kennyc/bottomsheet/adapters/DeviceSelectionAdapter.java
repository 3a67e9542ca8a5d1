/*
 * Turns a list of menu items into bottom-sheet rows, each inflated once from a list-item layout
 * and then reused through a view holder kept on the row. Each row shows the item's icon and title,
 * and its highlighting follows the item's own isSelected flag. Selected rows get the item's
 * selected icon, a fixed highlight colour for the title and the selected view state; the others
 * get the normal icon and black text. An icon tint is applied only when a tint colour was given.
 */
package com.kennyc.bottomsheet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.kennyc.bottomsheet.R;
import com.kennyc.bottomsheet.menu.OtherMenu;

import java.util.List;

public class DeviceSelectionAdapter extends BaseSelectionAdapter {

    private final LayoutInflater mInflater;

    private final List<MenuItem> mItems;

    private boolean mIsGrid;

    @StyleRes
    private int mListStyle;

    @StyleRes
    private int mGridStyle;

    private int mTintColor;

    private Context mContext;




    /**
     * Stores the style and tint settings and records the given position as the selected item in
     * the base class.
     */
    public DeviceSelectionAdapter(Context context, List<MenuItem> items,
                                  boolean isGrid, @StyleRes int listStyle, @StyleRes int gridStyle,
                                  int menuItemTintColor, int selected, boolean isDarkTheme) {
        super();
        mItems = items;
        mIsGrid = isGrid;
        mInflater = LayoutInflater.from(context);

        mListStyle = listStyle;
        mGridStyle = gridStyle;
        mTintColor = menuItemTintColor;

        mContext = context;


        setDarkTheme(isDarkTheme);


        // 선택한 메뉴 설정.
        setSelectedItem(selected);
    }



    /**
     * Sets the same fields and theme as the other constructor but records no selected position, so
     * the base default of 0 stands.
     */
    public DeviceSelectionAdapter(Context context, List<MenuItem> items,
                                  boolean isGrid, @StyleRes int listStyle, @StyleRes int gridStyle,
                                  int menuItemTintColor, MenuItem selected, boolean isDarkTheme) {
        super();
        mItems = items;
        mIsGrid = isGrid;
        mInflater = LayoutInflater.from(context);

        mListStyle = listStyle;
        mGridStyle = gridStyle;
        mTintColor = menuItemTintColor;

        mContext = context;

        setDarkTheme(isDarkTheme);

    }



    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        MenuItem item = getItem(position);
        return item.getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be an OtherMenu, since the selected icon and selected flag are read
        // through that type.
        OtherMenu item = (OtherMenu) getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            // The row is inflated without being attached, since the list view attaches it itself.
            convertView = mInflater.inflate(R.layout.bottom_sheet_list_item, parent, false);
            holder = new ViewHolder(convertView);

            //홀더에 스타일 적용
            @StyleRes int textAppearanceResId = mListStyle;

            // The resource-only setTextAppearance exists from API 23; older versions need the
            // overload that takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.title.setTextAppearance(textAppearanceResId);
            } else {
                holder.title.setTextAppearance(convertView.getContext(), textAppearanceResId);
            }


        } else {
            // A reused row relies on the tag holding the ViewHolder made when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        boolean isSelected = item.isSelected();

        Log.v("isSelected", "isSelected : " + isSelected);

        // The selected state is set on the row, icon and title together, so state-dependent
        // drawables and colours switch at once.
        convertView.setSelected(isSelected);
        holder.icon.setSelected(isSelected);
        holder.title.setSelected(isSelected);

        Drawable menuItemIcon;

        if(isSelected){
            menuItemIcon = item.getSelectedIcon();
        } else {
            menuItemIcon = item.getIcon();
        }

        // Integer.MIN_VALUE means no tint. The drawable is mutated first so the filter does not
        // reach other users of the same drawable; multiplying by black and adding the tint turns
        // every pixel's colour into the tint while keeping its alpha.
        if (mTintColor != Integer.MIN_VALUE && menuItemIcon != null) {
            menuItemIcon = menuItemIcon.mutate();
            menuItemIcon.setColorFilter(new LightingColorFilter(Color.BLACK, mTintColor));
        }

        holder.icon.setImageDrawable(menuItemIcon);

        // The title colour is set on every bind, so a recycled row never keeps the colour from its
        // previous item.
        if(isSelected){
            holder.title.setTextColor(Color.parseColor("#FFEF4C40"));
        } else {
            holder.title.setTextColor(Color.BLACK);
        }

        holder.title.setText(item.getTitle());

        return convertView;
    }
}
