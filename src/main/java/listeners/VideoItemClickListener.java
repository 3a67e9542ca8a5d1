/*
 * Callback that hands over one Video once its fetch completes.
 */
package listeners;

import model.Video;

public interface VideoItemClickListener {
    public void onFetchCompleted(Video video);
}
