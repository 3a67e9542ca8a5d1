/*
 * Holds the views of one section row: the title, a nested RecyclerView for that section's items,
 * and a "more" container, looked up once and filled by RecyclerViewDataAdapter on each bind.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltemex.videocast.R;

public class ItemRowHolder extends RecyclerView.ViewHolder {

    public TextView itemTitle;

    public RecyclerView recycler_view_list;
    public LinearLayout moreContainer;

    public ItemRowHolder(View view) {
        super(view);

        this.itemTitle = (TextView) view.findViewById(R.id.text_category);
        this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        this.moreContainer = (LinearLayout)view.findViewById(R.id.more_container);


    }

}
