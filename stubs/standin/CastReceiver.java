/*
 * Stand-in for a Chromecast TV (a device, not rebuilt). It publishes its route through the
 * media-route stand-in and plays like the default media receiver: load, play, pause, seek, stop
 * and volume, with a position that advances while it plays. It cannot decode media, so every
 * item it loads lasts mediaDurationMs.
 */
package standin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.net.Inet4Address;

public class CastReceiver {
    private final String id;
    private final String name;
    private final long mediaDurationMs;
    private MediaRouter.RouteInfo route;
    private boolean on = true;
    private String applicationId;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long basePosition;
    private long startedAt;
    private double volume = 0.5;

    public CastReceiver(String id, String name, long mediaDurationMs) {
        this.id = id;
        this.name = name;
        this.mediaDurationMs = mediaDurationMs;
    }

    public void publish(Context context, Inet4Address address) {
        Bundle extras = new Bundle();
        extras.putParcelable(CastDevice.EXTRA_CAST_DEVICE, new CastDevice(address, this));
        route = new MediaRouter.RouteInfo(id, name,
                CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID), extras);
        MediaRouter.getInstance(context).addRoute(route);
    }

    /** The TV leaves the network: its route goes away. */
    public void unpublish(Context context) {
        MediaRouter.getInstance(context).removeRoute(route);
    }

    public synchronized boolean isOn() {
        return on;
    }

    /**
     * Any application id is accepted here, whereas a Cast device fails to launch an application it
     * does not know.
     */
    public synchronized boolean launch(String applicationId) {
        this.applicationId = applicationId;
        return on;
    }

    public synchronized String getApplicationStatus() {
        return applicationId == null ? null : "Ready To Cast";
    }

    public synchronized boolean command(String command, long value, MediaInfo mediaInfo) {
        if (!on) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (command.equals("LOAD")) {
            media = new MediaInfo.Builder(mediaInfo.getContentId()).setContentType(mediaInfo.getContentType())
                    .setMetadata(mediaInfo.getMetadata()).setStreamDuration(mediaDurationMs).build();
            basePosition = 0;
            playerState = value == 1 ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        } else if (media == null) {
            return command.equals("STOP");
        } else if (command.equals("PLAY")) {
            basePosition = position(now);
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        } else if (command.equals("PAUSE")) {
            basePosition = position(now);
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        } else if (command.equals("SEEK")) {
            basePosition = Math.max(0, Math.min(value, mediaDurationMs));
        } else if (command.equals("STOP")) {
            media = null;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
        }
        // After a STOP the idle reason stays NONE here, whereas a Cast receiver reports
        // IDLE_REASON_CANCELLED.
        idleReason = MediaStatus.IDLE_REASON_NONE;
        startedAt = now;
        return true;
    }

    private long position(long now) {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return basePosition;
        }
        return Math.min(mediaDurationMs, basePosition + now - startedAt);
    }

    public synchronized MediaStatus getStatus() {
        long position = position(System.currentTimeMillis());
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && position >= mediaDurationMs) {
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            basePosition = position;
        }
        return new MediaStatus(media, playerState, idleReason, position);
    }

    public synchronized void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    public synchronized double getVolume() {
        return volume;
    }
}
