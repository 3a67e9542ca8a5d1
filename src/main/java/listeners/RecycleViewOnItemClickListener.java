/*
 * Click callbacks from list rows: a child of an expandable group with its videos and indices, a
 * single video, or a category's more action.
 */
package listeners;

import java.util.ArrayList;

import model.Category;
import model.Video;

public interface RecycleViewOnItemClickListener {

    public void onExpandableChildItemClick(ArrayList<Video> videos, int groupPosition, int childPosition);
    public void onVideoItemClick(Video video);
    public void onMoreClick(Category category);
}
