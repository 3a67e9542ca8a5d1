/*
 * Shows one row per Category, each row holding a horizontal RecyclerView of that category's
 * videos. Each bind builds a fresh SectionListDataAdapter and stores it on the Category.
 * notifyChildAdapter reaches the current and previous categories through those stored adapters,
 * using indexes the caller sets with the two setters beforehand. The horizontal scroll position of
 * each row is kept in positionMap by category name and restored when the row is bound again. Video
 * taps and "more" taps both go to the one RecycleViewOnItemClickListener.
 */
package adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltemex.videocast.R;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.RecycleViewOnItemClickListener;

import model.Category;
import model.Video;

public class RecyclerViewDataAdapter extends
        RecyclerView.Adapter<ItemRowHolder> {

    private ArrayList<Category> dataList;
    private Context mContext;
    /**
     * These three fields are overwritten on every bind, so they only hold the values of the most
     * recently bound row.
     */
    Category category;
    SectionListDataAdapter itemListDataAdapter;
    ArrayList<Video> singleSectionItems;
    private RecycleViewOnItemClickListener recycleViewClickListener;

    /**
     * Keyed by category name, so two categories with the same name share one remembered position.
     */
    HashMap<String, Integer> positionMap = new HashMap<String, Integer>();

    /**
     * -1 means there is no previous category, so notifyChildAdapter refreshes only the current one.
     */
    private int currentCategoryIndex =0, previousCategoryIndex=-1;

    public RecyclerViewDataAdapter(Context context, ArrayList<Category> categoryList) {
        this.dataList = categoryList;
        this.mContext = context;


    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_parent, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Nullable
    private Category getItem(int position) {
        // Returns null only when the list is empty; an index outside a non-empty list still
        // throws.
        return dataList.size() == 0 ? null : dataList.get(position);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int position) {

        category = dataList.get(position);
        String sectionName = category.getName();
        singleSectionItems = dataList.get(position).getVideoList();

        itemRowHolder.itemTitle.setText(sectionName);

        {
            // A new child adapter is built on every bind and stored on the Category below, which
            // is how notifyChildAdapter reaches it later.
            itemListDataAdapter = new SectionListDataAdapter(mContext, position, singleSectionItems);
            if (recycleViewClickListener != null) {
                itemListDataAdapter.setRecycleViewClickListener(recycleViewClickListener);
            }
        }


        // Every bind below replaces the nested list's layout manager and adapter, because the
        // holder may be recycled from another category.
        itemRowHolder.recycler_view_list.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        itemRowHolder.recycler_view_list.setLayoutManager(layoutManager);
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
        // Clearing is needed because holders are reused; without it each rebind would add one more
        // listener to the same nested list.
        itemRowHolder.recycler_view_list.clearOnScrollListeners();
        itemRowHolder.recycler_view_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // remember the horizontal scroll position of this section by category name
                SectionListDataAdapter childAdapter = (SectionListDataAdapter) recyclerView.getAdapter();
                int j = childAdapter.getCategoryIndex();
                int pos = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                positionMap.put(dataList.get(j).getName(), Integer.valueOf(pos));
            }
        });
        // Restores the position saved by the scroll listener; a category that has never been
        // scrolled keeps the default start.
        if (positionMap.containsKey(category.getName())) {
            Integer index = positionMap.get(category.getName());
            itemRowHolder.recycler_view_list.scrollToPosition(index.intValue());
        }
        // notifyChildAdapter depends on this reference, so only categories that have been bound at
        // least once can be refreshed through it.
        category.setSectionListDataAdapter(itemListDataAdapter);
        itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);

        itemRowHolder.moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycleViewClickListener != null) {
                    // Uses the position captured at bind time to pick the Category passed to
                    // onMoreClick.
                    recycleViewClickListener.onMoreClick(dataList.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    public void setCurrentCategoryIndex(int index) {
        currentCategoryIndex = index;
    }

    public void setPreviousCategoryIndex(int previousIndex) {
        previousCategoryIndex = previousIndex;
    }

    public void setRecycleViewClickListener(RecycleViewOnItemClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    /**
     * With current 3 and previous 1, both rows' child adapters are refreshed. With previous -1 or
     * equal to current, only the current row is refreshed; nothing happens if the list is empty.
     */
    public void notifyChildAdapter() {
        Category nowPlaying = getItem(currentCategoryIndex);
        if (nowPlaying != null) {
            nowPlaying.getSectionListDataAdapter().notifyDataSetChanged();
            if (previousCategoryIndex != -1 && currentCategoryIndex != previousCategoryIndex) {
                Category onPrevious = getItem(previousCategoryIndex);
                onPrevious.getSectionListDataAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search using the list's contains, so Video equality decides the match. Returns the
     * first category holding the video, or -1 for a null video or no match.
     */
    public int getSectionIndexFromChild(Video video) {
        if (video != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Category item = dataList.get(i);
                if (item.getVideoList() != null && item.getVideoList().contains(video)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
