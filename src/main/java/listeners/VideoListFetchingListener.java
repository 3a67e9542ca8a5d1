/*
 * Callback that delivers the fetched video list when fetching completes.
 */
package listeners;

import java.util.ArrayList;

import model.Video;

public interface VideoListFetchingListener {
    public void onFetchingCompleted(ArrayList<Video> videoArrayList);
}
