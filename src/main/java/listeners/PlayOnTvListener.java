package listeners;

import model.Video;

/**
 * Listener fired when a video is selected to be played on TV
 */

public interface PlayOnTvListener {
    /**
     * Takes the full Video, so implementations can read its URL and MIME type.
     */
    public void playOnTv(Video video);
}
