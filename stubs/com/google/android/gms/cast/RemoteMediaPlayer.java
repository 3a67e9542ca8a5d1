/*
 * Stand-in for Google Play services' RemoteMediaPlayer (not served): the media channel; each
 * command goes to the stand-in receiver of the client's device, and the status is the receiver's.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import standin.CastReceiver;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private CastReceiver receiver;
    private OnStatusUpdatedListener statusListener;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnPreloadStatusUpdatedListener {
        void onPreloadStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    /**
     * The listener is ignored and never called in this stub; Google Play services calls it when
     * the preload status changes.
     */
    public void setOnPreloadStatusUpdatedListener(OnPreloadStatusUpdatedListener listener) {
    }

    /**
     * The receiver runs each command at once and the status listener is called before this
     * returns; in Google Play services the command goes to the device and the status update comes
     * later.
     */
    private PendingResult<MediaChannelResult> send(GoogleApiClient client, String command, long value, MediaInfo mediaInfo) {
        boolean success = false;
        if (client != null && client.isConnected()) {
            receiver = client.getCastOptions().getCastDevice().getReceiver();
            success = receiver.command(command, value, mediaInfo);
        }
        final Status status = success ? Status.SUCCESS : new Status(2100);
        if (success && statusListener != null) {
            statusListener.onStatusUpdated();
        }
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
        return send(client, "LOAD", autoplay ? 1 : 0, mediaInfo);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return send(client, "PLAY", 0, null);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return send(client, "PAUSE", 0, null);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return send(client, "SEEK", position, null);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return send(client, "STOP", 0, null);
    }

    public MediaStatus getMediaStatus() {
        return receiver == null ? null : receiver.getStatus();
    }

    public MediaInfo getMediaInfo() {
        MediaStatus status = getMediaStatus();
        return status == null ? null : status.getMediaInfo();
    }

    /**
     * Returns the position stored in the last status as is; Google Play services extrapolates it
     * from the time elapsed while playing.
     */
    public long getApproximateStreamPosition() {
        MediaStatus status = getMediaStatus();
        return status == null ? 0 : status.getStreamPosition();
    }

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    /**
     * An empty body here; in Google Play services incoming media channel messages update the
     * player's status.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }
}
