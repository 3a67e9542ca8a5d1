/*
 * Finds cast receivers on the local network, mirrors them into the DLNA renderer list, and drives
 * playback on the one that is chosen. Discovery runs when the controller is built: each cast route
 * found is stored under its route id and registered as a renderer under that same id. selectDevice
 * or connectAndLoad then builds a client for the chosen device. Once that client connects, the
 * default receiver application is launched, and the pending media item is loaded when the receiver
 * reports that it is ready. Every member involved is static, so all callers share one client, one
 * player and one cached player state, and a controller must be constructed before connecting
 * because the client is built from the stored context.
 */
package com.calbeza.chromecast;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.MediaItem;
import com.calbeza.dlnasdk.Renderer;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;

import org.jupnp.model.ModelUtil;
import org.jupnp.support.model.PositionInfo;

public class ChromecastController {
    // 캐스트 미디어 플레이어..
    public static RemoteMediaPlayer remoteMediaPlayer;
    /**
     * Shared connection to the chosen device; connect and connectAndLoad replace it whenever it is
     * missing or not connected, and every playback call checks it before use.
     */
    public static GoogleApiClient apiClient;

    /**
     * Device that the next client will be built for; set by route selection and by selectDevice,
     * and cleared when a route is unselected.
     */
    private static CastDevice selectedDevice;
    private static Context context;
    /**
     * Item that onConnected loads after the receiver application reports ready; connectAndLoad
     * sets it.
     */
    private static MediaItem currentMediaItem;

    /**
     * Keyed by media route id, the same id given to the registered renderer, which is how
     * selectDevice(routeId) finds the device.
     */
    private static Map<String, CastDevice> castDevices = new HashMap<String, CastDevice>();
    /**
     * Set when a new client starts connecting and cleared when a load succeeds; onConnected loads
     * media only while it is true.
     */
    private static boolean pendingCast = false;
    /**
     * Starts as unknown, so isPlaying and isPaused both return false until reportStatus has seen a
     * status.
     */
    private static int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    private MediaRouter mediaRouter;
    private Handler handler;

    /**
     * Only logs the stream position; a missing media status throws inside the try and is printed
     * rather than propagated.
     */
    static RemoteMediaPlayer.OnStatusUpdatedListener statusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        public void onStatusUpdated() {
            try {
                Log.d(TAG, "chromecast : " + "position : " + remoteMediaPlayer.getMediaStatus().getStreamPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static RemoteMediaPlayer.OnPreloadStatusUpdatedListener preloadStatusListener = new RemoteMediaPlayer.OnPreloadStatusUpdatedListener() {
        @Override
        public void onPreloadStatusUpdated() {
            try {
                Log.d(TAG, " Chromecast " + "onPreloadStatusUpdated ... .. " + remoteMediaPlayer.getMediaStatus().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static final String TAG = "ChromecastController";

    /**
     * Keeps castDevices and the DLNA renderer list in step with the cast routes the router
     * reports.
     */
    private class CastRouteCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteAdded: info=" + info);
            synchronized (this) {
                Log.d(TAG, "onRouteAdded: info=" + info);
                // Routes whose extras carry no cast device are logged and then ignored, so only
                // real cast devices become renderers.
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                Log.d(TAG, "chromecast device found : " + castDevice);
                if (castDevice != null) {
                    castDevices.put(info.getId(), castDevice);
                    Inet4Address address = castDevice.getIpAddress();
                    // An unknown IP address is passed to the renderer as an empty string rather
                    // than null.
                    String addrStr = "";
                    if (address != null) {
                        addrStr = address.toString();
                    }
                    Renderer renderer = new Renderer(info.getId(), info.getName(), "google", "chromecast", addrStr);
                    renderer.setType(Renderer.RendererType.CHROMECAST);
                    DLNAController.addRenderer(renderer);
                }
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteRemoved: info = " + info);
            synchronized (this) {
                // 삭제된 디바이스 정보 전달
                Log.d(TAG, "onRouteRemoved: info = " + info);
                // The map entry is removed by route id even when the extras no longer yield a
                // device.
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                castDevices.remove(info.getId());
                // As when it was added, an unknown IP address is passed as an empty string.
                Inet4Address address = castDevice == null ? null : castDevice.getIpAddress();
                DLNAController.removeRenderer(new Renderer(info.getId(), info.getName(), "google", "chromecast", address == null ? "" : address.toString()));
            }
        }

        /**
         * Records the device of a route selected through the router, so a later connect targets
         * it.
         */
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected: info = " + info);
            selectedDevice = CastDevice.getFromBundle(info.getExtras());
        }

        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info = " + info);
            selectedDevice = null;
        }
    }

    /**
     * Discovery is wrapped so that a failure while setting up the router is printed instead of
     * thrown on the main thread.
     */
    Runnable discoveryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                startDiscovery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The handler is bound to the main looper, so discovery runs on the main thread after the
     * constructor returns rather than inside it.
     */
    public ChromecastController(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());

        // 비동기로 디스커버리를 수행한다.
        handler.post(discoveryRunnable);
    }

    /**
     * The selector admits only routes able to run the default media receiver, so onRouteAdded sees
     * cast devices rather than every media route.
     */
    private void startDiscovery() {
        mediaRouter = MediaRouter.getInstance(context);

        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)).build();

        mediaRouter.addCallback(mediaRouteSelector, new CastRouteCallback(), 1);

        Log.d(TAG, "initialized chromecast discovery");
    }

    /**
     * Needs a connected apiClient; it is called directly by connectAndLoad when already connected,
     * or from onConnected once the receiver application is ready.
     */
    public static void loadMedia(final MediaItem mediaItem) {
        // The player is created lazily on the first load and reused afterwards, with both
        // listeners attached only at creation.
        if (remoteMediaPlayer == null) {
            remoteMediaPlayer = new RemoteMediaPlayer();

            remoteMediaPlayer.setOnStatusUpdatedListener(statusListener);
            remoteMediaPlayer.setOnPreloadStatusUpdatedListener(preloadStatusListener);
        }


        String url = mediaItem.getUri();
        Log.d("", "Url " + url);
        int mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
        String mimeType = mediaItem.getMimeType();

        if (mediaItem.getMediaType() == MediaItem.MediaType.IMAGE) {
            mediaType = MediaMetadata.MEDIA_TYPE_PHOTO;
            mimeType = (mimeType == null) ? "image/*" : mimeType;
        } else if (mediaItem.getMediaType() == MediaItem.MediaType.AUDIO) {
            mediaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
            mimeType = (mimeType == null) ? "audio/*" : mimeType;
        } else {
            mimeType = (mimeType == null) ? "video/*" : mimeType;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(mediaType);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaItem.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, mediaItem.getArtistName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, mediaItem.getAlbumName());

        // Album art is optional: if building the image fails, the exception is printed and the
        // media loads without artwork.
        try {
            mediaMetadata.addImage(new WebImage(Uri.parse(mediaItem.getAlbumArtUrlForTV())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setContentType(mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata).build();

        // Loads with autoplay on, so playback starts without a separate play call.
        try {
            remoteMediaPlayer.load(apiClient, mediaInfo, true)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            Log.d(TAG, "Media loaded result" + result);
                            if (result.getStatus().isSuccess()) {
                                Log.d(TAG, "Media loaded successfully");
                                // Clearing the flag here stops onConnected from loading the same
                                // item again after a later reconnect.
                                pendingCast = false;
                                try {
                                    if (remoteMediaPlayer.getMediaInfo().getMetadata().getMediaType() == MediaMetadata.MEDIA_TYPE_PHOTO) {
                                        Log.d(TAG, "Media : photo ");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Problem occurred with media during loading", e);
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
        }
    }

    /**
     * Takes seconds and converts to the milliseconds the player expects; nothing is sent unless
     * the client is connected.
     */
    public static void seek(long positionInSeconds) {
        try {
            if (apiClient != null && apiClient.isConnected()) {
                // For example, 90 seconds becomes 90000 milliseconds.
                long positionAsMillisecond = positionInSeconds * 1000;

                remoteMediaPlayer.seek(apiClient, positionAsMillisecond)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Log.d(TAG, "seek successfull");
                                } else {
                                    Log.e(TAG, "seek failed");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.w(TAG, "Chromecast seek error: " + e.getMessage());
        }
    }

    /**
     * Does nothing until both the player and the client exist; pausing reports success to the
     * handler, while resuming sends play without a result callback.
     */
    public static void togglePause(boolean pause, final Handler handler) {
        if (remoteMediaPlayer == null || apiClient == null) {
            return;
        }
        if (pause) {
            remoteMediaPlayer.pause(apiClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(
                                com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            Status status = mediaChannelResult.getStatus();
                            if (status != null) {
                                if (status.isSuccess()) {
                                    Log.w(TAG, "successfully toggle pause: "
                                            + status.getStatusCode());
                                    if (handler != null) {
                                        // Message code 19 goes to the handler only after the
                                        // receiver confirms the pause.
                                        handler.sendEmptyMessage(19);
                                    }
                                } else {
                                    Log.w(TAG, "Unable to toggle pause: "
                                            + status.getStatusCode());
                                }
                            }
                        }
                    }
            );
        } else {
            remoteMediaPlayer.play(apiClient);
        }
    }

    /**
     * Silently skips when no player or client exists; errors from the stop request are printed.
     */
    public static void stop() {
        try {
            if (remoteMediaPlayer != null && apiClient != null) {
                remoteMediaPlayer.stop(apiClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0.0 to 1.0 for volume value
    public static void setVolume(double volume) {
        Log.d(TAG, " setVolume requested with value " + volume);
        // The request is only sent once a player has been created as well as a client.
        if (apiClient != null) {
            if (remoteMediaPlayer != null) {
                try {
                    Cast.CastApi.setVolume(apiClient, volume);
                } catch (Exception e) {
                    Log.e(TAG, "mute failed");
                }
            }
        }
    }

    /**
     * Returns the device volume scaled to 0–100, while setVolume takes 0.0–1.0; 60 is returned
     * when there is no client or player, or when reading fails.
     */
    public static double getVolume() {
        Log.d(TAG, " getVolume requested with value ");
        double volume = 60;
        if (apiClient != null) {
            if (remoteMediaPlayer != null) {
                try {
                    // For example, a device volume of 0.45 is returned as 45.0.
                    volume = Cast.CastApi.getVolume(apiClient) * 100;
                } catch (Exception e) {
                    Log.e(TAG, "mute failed");
                }
            }
        }

        return volume;
    }

    /*
        connect device only.
     */
    public static boolean selectDevice(String routeId) {
        // An unknown routeId yields null, so the method returns false, though connect is still
        // called.
        CastDevice castDevice = castDevices.get(routeId);
        // 현재 선택된 디바이스와 다른 디바이스를 선택했을 경우
        // 이미 연결되어 있는 디바이스 사용을 중단하고
        // 다른 선택된 디바이스에 연결시켜준다.
        if (selectedDevice != castDevice && apiClient != null && apiClient.isConnected()) {
            try {
                apiClient.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The device is assigned only after any old connection is dropped, so connect sees a
        // disconnected client and builds a new one for this device.
        selectedDevice = castDevice;
        connect();
        return selectedDevice != null;
    }

    /**
     * Builds and connects a new client only when none is connected; an already connected client is
     * left as it is.
     */
    private static void connect() {
        try {
            Cast.CastOptions.Builder builder = Cast.CastOptions.builder(selectedDevice, castListener);
            if (apiClient == null || !apiClient.isConnected()) {
                // Setting the flag means a media item already stored in currentMediaItem will load
                // once the receiver reports ready.
                pendingCast = true;
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(Cast.API, builder.build())
                        .addConnectionCallbacks(new CastConnectionCallbacks())
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.e("", "OnConnection failed..." + result.toString());
                            }
                        }).build();

                apiClient.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the item first so the connection callback can load it; if already connected it loads
     * at once, otherwise it connects and lets onConnected load it.
     */
    public static void connectAndLoad(final MediaItem mediaItem) {
        try {
            currentMediaItem = mediaItem;

            Cast.CastOptions.Builder builder = Cast.CastOptions.builder(selectedDevice, castListener);

            // The options builder is made before this check, so it is made even when the existing
            // connection is reused.
            if (apiClient != null && apiClient.isConnected()) {
                loadMedia(currentMediaItem);
            } else {
                pendingCast = true;

                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(Cast.API, builder.build())
                        .addConnectionCallbacks(new CastConnectionCallbacks())
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.e(TAG, "OnConnection failed..." + result.toString());
                                Log.e(TAG, "There was a problem connecting to chromecast.. ");
                                // Without a context there is nothing to show a toast with, so the
                                // failure is only logged.
                                if (context == null) {
                                    return;
                                }
                                Toast.makeText(context, "There was a problem connecting to chromecast.", Toast.LENGTH_SHORT).show();
                            }
                        }).build();

                apiClient.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current position to the handler as message code 14 and caches the player state; it
     * does nothing until both client and player exist.
     */
    public static void reportStatus(final Handler handler) {
        try {
            if (apiClient != null && remoteMediaPlayer != null) {
                try {
                    // Registers the player for media messages on each call; a failure is logged
                    // and the status is still read.
                    Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while creating media channel");
                }

                MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null) {
                    long approximatePosition = remoteMediaPlayer.getApproximateStreamPosition();
                    MediaInfo mediaInfo = mediaStatus.getMediaInfo();
                    // The duration is truncated to int milliseconds and is 0 when no media info is
                    // present.
                    int lengthMilliseconds = mediaInfo != null ? (int) mediaInfo.getStreamDuration() : 0;


                    // Times go in as whole seconds, so 125999 ms becomes 125 seconds; the same
                    // approximate position is passed for both position fields, and the content id
                    // is used as the track URI.
                    PositionInfo mediaPositionInfo = new PositionInfo(
                            0, ModelUtil.toTimeString(lengthMilliseconds / 1000), mediaInfo != null ? mediaInfo.getContentId() : "", ModelUtil.toTimeString(approximatePosition / 1000), ModelUtil.toTimeString(approximatePosition / 1000));

                    if (handler != null) {
                        Message message = new Message();
                        message.what = 14;
                        message.obj = mediaPositionInfo;

                        handler.sendMessage(message);
                    }

                    Log.d(TAG, "player state is  " + mediaStatus.getPlayerState());

                    try {
                        switch (mediaStatus.getPlayerState()) {
                            case MediaStatus.PLAYER_STATE_IDLE:
                                Log.d(TAG, "Chromecast device become  idle (" + mediaStatus.getIdleReason() + ")");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The cached state changes only when a status is present, so isPlaying and
                    // isPaused keep reporting the last state they saw.
                    playerState = mediaStatus.getPlayerState();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // true while the last reported player state is the playing state
    public static boolean isPlaying() {
        return (playerState == MediaStatus.PLAYER_STATE_PLAYING);
    }

    // true while the last reported player state is the paused state
    public static boolean isPaused() {
        return (playerState == MediaStatus.PLAYER_STATE_PAUSED);
    }

    /**
     * Logs application and volume changes and tries to restore the session when the receiver
     * application disconnects.
     */
    public static Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            if (apiClient != null) {
                try {
                    Log.d(TAG, "onApplicationStatusChanged: "
                            + Cast.CastApi.getApplicationStatus(apiClient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVolumeChanged() {
            if (apiClient != null) {
                try {
                    Log.d(TAG, "onVolumeChanged: " + Cast.CastApi.getVolume(apiClient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.d(TAG, "onApplicationDisconnected: " + statusCode);

            if (apiClient != null) {
                // Reconnecting the same client triggers onConnected again, which launches the
                // receiver application unless a suspension was recorded.
                apiClient.reconnect();
            }
        }
    };

    /**
     * A new instance is created with each client, so the suspension flag belongs to a single
     * connection.
     */
    private static class CastConnectionCallbacks
            implements GoogleApiClient.ConnectionCallbacks {

        /**
         * Set by onConnectionSuspended so that the next onConnected treats it as a resumption
         * rather than a first connection.
         */
        boolean connectionSuspended = false;

        @Override
        public void onConnected(Bundle hint) {
            if (connectionSuspended) {
                // reconnected after a suspension: the receiver application is not launched again
                connectionSuspended = false;
            } else {
                try {
                    // Launches the default media receiver without forcing a relaunch, and loads
                    // the pending item only when the launch succeeds, the status reads "ready to
                    // cast" in any letter case, a cast is pending and an item is stored.
                    Cast.CastApi.launchApplication(apiClient, CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            if (result.getStatus().isSuccess()) {
                                                String applicationStatus = result.getApplicationStatus();
                                                if (applicationStatus != null) {
                                                    if (applicationStatus.toLowerCase().equals("ready to cast")) {
                                                        if (pendingCast) {
                                                            if (currentMediaItem != null) {
                                                                loadMedia(currentMediaItem);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });

                } catch (Exception e) {
                    Log.e(TAG, "Failed to launch application", e);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            connectionSuspended = true;
        }
    }
}
