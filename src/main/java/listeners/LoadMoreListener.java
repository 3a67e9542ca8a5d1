/*
 * Callback that receives the videos loaded when more items are requested.
 */
package listeners;

import java.util.ArrayList;

import model.Video;

public interface LoadMoreListener {
    public void onLoadMore(ArrayList<Video> videoArrayList);
}
