/*
 * Binds a list of Category objects into selectable cards for a RecyclerView, drawing each card as
 * selected or unselected from its int isSelected flag. The thumbnail drawable is looked up by name
 * from the category's thumbnail, with "_slctd" appended when selected. A tap is forwarded to the
 * CategorySelectionListener set after construction: onSelectCategory when the flag is 0,
 * onRemoveCategory otherwise. The adapter never changes the flag itself, so the listener's owner
 * must update the Category and have the card rebound for its colours and icon to change.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.peltemex.videocast.R;

import java.util.ArrayList;

import listeners.CategorySelectionListener;

import model.Category;

import utils.CommonUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Stays null until setCategorySelectionListener is called; taps made before then do nothing.
     */
    private CategorySelectionListener categorySelectionListener;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list are seen on the next
     * bind. getItemCount reads its size, so the list must not be null.
     */
    private ArrayList<Category> categoryList;

    public void setCategorySelectionListener(CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
    }

    /**
     * Caches the views of one inflated category_card so that binding does not look them up again
     * on each scroll.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, dummyTitle;
        ImageView thumbnail;
        LinearLayout containerOverLay;

        MyViewHolder(View view) {
            super(view);
            // The title id is resolved from com.calbeza.dlnasdk.R, while the other views use the
            // app's R, so category_card must contain a view with that id.
            title = (TextView) view.findViewById(com.calbeza.dlnasdk.R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            containerOverLay = (LinearLayout)view.findViewById(R.id.category_overlay);
        }
    }


    public CategoryAdapter(Context mContext, ArrayList<Category> categoryList) {
        this.mContext = mContext;
        this.categoryList = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
            // attachToRoot is false because RecyclerView adds the item view itself; the parent is
            // still passed so the card's layout params are resolved against it.
            itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Category category = categoryList.get(position);
        holder.title.setText(category.getName());
        {
            int resourceId;
            // Only a flag of exactly 1 is drawn as selected, while the click handler below treats
            // only 0 as unselected.
            if(category.isSelected()==1) {
                holder.containerOverLay.setVisibility(View.VISIBLE);
                holder.title.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLightDefault));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                // The drawable name is the thumbnail plus a suffix, so a thumbnail of "sports" is
                // looked up as "sports_slctd" here and as "sports" in the else branch.
                resourceId = CommonUtils.getIconRes(mContext, category.getThumbnail()+"_slctd", "drawable");
            }
            else{
                holder.containerOverLay.setVisibility(View.GONE);
                holder.title.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.album_title));
                resourceId = CommonUtils.getIconRes(mContext,category.getThumbnail(),"drawable");

            }
            // resourceId comes from whichever branch ran, so a recycled holder always gets the
            // icon that matches its current state.
            Glide.with(mContext).load(resourceId).into(holder.thumbnail);
        }


        // A new listener replaces the old one on every bind. It captures the bind-time position,
        // so items must be rebound after insertions or removals for the position to keep pointing
        // at the right Category.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categorySelectionListener != null ) {
                    if(getCategoryList().get(position).isSelected() == 0) {
                        categorySelectionListener.onSelectCategory(getCategoryList().get(position), position);
                        // The overlay is shown at once as feedback before any rebind. The remove
                        // path leaves the view as it is until the card is rebound.
                        holder.containerOverLay.setVisibility(View.VISIBLE);
                    }
                    else
                        categorySelectionListener.onRemoveCategory(getCategoryList().get(position), position);

                }

            }
        });
    }

    /**
     * Shows the popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        // Menu item taps go to MyMenuItemClickListener, which only shows a toast for each known
        // item.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    private class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // True marks the two known items as handled. Any other id falls through to return
            // false, so the menu's default handling applies.
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Toast.makeText(mContext, "Add to favourite", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_play_next:
                    Toast.makeText(mContext, "Play next", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Used by the click listener so that it reads the current list field when the tap happens.
     */
    private ArrayList<Category> getCategoryList(){
        return this.categoryList;
    }
}
