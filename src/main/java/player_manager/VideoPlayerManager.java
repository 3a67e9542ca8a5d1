/*
 * Routes video playback either to a DLNA renderer or to the on-device player, keeping all state in
 * static fields shared across the app. selectRenderer chooses the target; playVideo then records
 * the video id and, with no renderer selected, starts CustomVideoPlayer, otherwise builds a
 * MediaItem and hands it to the renderer. Pause, resume, stop, seek and the volume calls act only
 * on the selected renderer and do nothing without one, and resume sends again the MediaItem built
 * by the last TV playback.
 */
package player_manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import application.VideoCastApplication;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.Renderer;

import customviews.CustomVideoPlayer;

import java.util.ArrayList;

import model.Video;

public class VideoPlayerManager {

    /**
     * Ids of the video being played and of the one whose URL is being fetched; set by callers and
     * never cleared inside this class.
     */
    private static String currentlyPlayingId;
    private static String currentlyUrlFetchingId;

    /**
     * Last item sent to a renderer, kept so resume() can send it again.
     */
    static MediaItem mediaItem ;
    /**
     * A null uuid and renderer mean local playback; selectRenderer sets both together.
     */
    private static String selectedRendererUUid = null;
    private static Renderer selectedRenderer = null;
    public static void setCurrentlyPlaying(String videoId) {
        currentlyPlayingId = videoId;
    }

    public static String getCurrentlyPlayingId() {
        return currentlyPlayingId;
    }

    public static void setCurrentlyUrlFetchingId(String videoId) {
        currentlyUrlFetchingId = videoId;
    }

    public static String getCurrentlyUrlFetchingId() {
        return currentlyUrlFetchingId;
    }


    /**
     * Returns true only when a renderer is selected and the call did not throw; exceptions are
     * printed, not rethrown.
     */
    public static boolean increaseVolume(){
        boolean result = false;
        try {
            if (selectedRenderer != null) {
                selectedRenderer.increaseVolume();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean decreaseVolume(){
        boolean result = false;
        try {
            if (selectedRenderer != null) {
                selectedRenderer.decreaseVolume();
                result =true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passing null clears the selection, so the next playVideo plays on the device.
     */
    public static void selectRenderer(Renderer renderer) {
        if (renderer == null) {
            selectedRendererUUid = null;
        }else {
            if (selectedRendererUUid != null) {
                if (renderer.uuid.equals(selectedRendererUUid)){

                }
            }
            selectedRendererUUid = renderer.uuid;
        }
        selectedRenderer = renderer;
    }

    public static void playVideo(final Activity activity, final Video currentVideo){
        // The id is recorded before routing, so it is set even when the TV path ends up sending
        // nothing.
        setCurrentlyPlaying(currentVideo.getId());
        if(selectedRenderer==null){
            playOnDevice(activity,currentVideo);
        }else{
            playOnTv(currentVideo);
        }
    }

    private static void playOnTv(final Video video) {
        ArrayList<Renderer> nearbyRenderers = VideoCastApplication.getRenderers();
        // Playback goes ahead only when the application reports at least one nearby renderer; with
        // a null or empty list the method returns without playing.
        if (nearbyRenderers != null && nearbyRenderers.size() > 0) {
            if (selectedRenderer != null) {
                try {
                    if (selectedRenderer != null) {
                        // Points the controller at the same renderer before the item is built and
                        // played.
                        DLNAController.selectRenderer(selectedRenderer);
                        String fileToPlay = video.getPlayableUrl();
                        mediaItem = new MediaItem(fileToPlay, "Video", MediaItem.MediaType.VIDEO);
                        // A failure while reading the title or thumbnail is caught here, so the
                        // item is still played without that metadata.
                        try {
                            final String trackName = video.getTitle();

                            if (!trackName.isEmpty()) {
                                mediaItem.setTitle(trackName);
                            }
                            mediaItem.setMediaArtworkUri(video.getThumbnail());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Falls back to video/mp4 when the video's MIME type is null or empty.
                        if(video.getMimeType()!=null && !TextUtils.isEmpty(video.getMimeType())){
                            mediaItem.setMimeType(video.getMimeType());
                        }else {
                            mediaItem.setMimeType("video/mp4");
                        }
                        selectedRenderer.play(mediaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void resume(){
        try {
            if (selectedRenderer != null) {
                // Sends the stored item again; only playOnTv builds that item.
                selectedRenderer.play(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playOnDevice(Activity activity, Video currentVideo){
        // Passes the playable URL under "URI" and the title under "title"; these keys must match
        // the ones CustomVideoPlayer reads.
        Intent videoIntent  = new Intent(activity, CustomVideoPlayer.class);
        videoIntent.putExtra("URI", currentVideo.getPlayableUrl());
        videoIntent.putExtra("title", currentVideo.getTitle());
        activity.startActivity(videoIntent);
    }

    public static void stop(){
        try {
            if (selectedRenderer != null) {
                selectedRenderer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause(){
        try {
            if (selectedRenderer != null) {
                selectedRenderer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is passed to the renderer unchanged.
     */
    public static void seek(int position){
        try {
            if (selectedRenderer != null) {
                selectedRenderer.seek(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Renderer getSelectedRenderer() {
        return selectedRenderer;
    }

}
