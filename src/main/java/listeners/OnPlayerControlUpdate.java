/*
 * Callbacks that report player events: a redirected or updated media URI, playback progress,
 * transport state changes and the end of playback.
 */
package listeners;

public interface OnPlayerControlUpdate {
    public void onMediaUriRedirected(String uri);

    public void onMediaPlaybackEnded();

    public void onCurrentProgress(int total);

    public void onTransportStateUpdate();

    public void onCurrentUriUpdated(String uri);
}
