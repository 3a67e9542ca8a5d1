/*
 * Commands that drive media playback: play from an int position, pause, stop, move to a given next
 * or previous video, and seek.
 */
package listeners;

import model.Video;

public interface PlayerControl {

    public void play(int position);

    public void pause();

    public void stop();

    public void next(Video nextVideo);

    public void previous(Video prevVideo);

    public void seekMedia(int i);

}
