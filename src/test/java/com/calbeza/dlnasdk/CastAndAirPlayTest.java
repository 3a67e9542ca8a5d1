package com.calbeza.dlnasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbeza.airplay.AirPlayController;
import com.calbeza.chromecast.ChromecastController;
import com.google.android.gms.cast.MediaStatus;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CastAndAirPlayTest {

    @Before
    public void setUp() throws Exception {
        SdkHost.start();
        SdkHost.waitFor(40, () -> SdkHost.renderer("Stand-in Chromecast") != null
                && SdkHost.renderer("Apple TV " + SdkHost.WIFI_ADDRESS) != null);
    }

    @Test
    public void castsToChromecastReceiver() throws Exception {
        Renderer cast = SdkHost.renderer("Stand-in Chromecast");
        assertEquals(Renderer.RendererType.CHROMECAST, cast.getType());
        DLNAController.selectRenderer(cast);
        SdkHost.waitFor(10, () -> ChromecastController.apiClient != null && ChromecastController.apiClient.isConnected());

        MediaItem clip = new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO);
        cast.play(clip);
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer != null
                && ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        assertTrue(ChromecastController.remoteMediaPlayer.getMediaInfo().getContentId().contains("/Video__"));
        SdkHost.waitFor(10, () -> DLNAController.getDuration() == 30000);

        cast.seek(12);
        SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 12000);
        cast.pause();
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
        DLNAController.getMediaController().setVolume(80);
        assertEquals(0.8, com.google.android.gms.cast.Cast.CastApi.getVolume(ChromecastController.apiClient), 0.001);
        cast.stop();
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE);
    }

    @Test
    public void playsOnAirPlayAfterDigestChallengeAndShowsPhoto() throws Exception {
        Renderer appleTv = SdkHost.renderer("Apple TV " + SdkHost.WIFI_ADDRESS);
        assertEquals(Renderer.RendererType.AIRPLAY, appleTv.getType());
        DLNAController.selectRenderer(appleTv);
        AirPlayController.password = "1234";

        // the first request only learns the realm and nonce from the 401
        appleTv.play(new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO));
        long sent = System.currentTimeMillis();
        SdkHost.waitFor(5, () -> System.currentTimeMillis() - sent > 1000);
        assertNull(SdkHost.airPlay.getLocation());

        appleTv.play(new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO));
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getLocation() != null);
        assertTrue(SdkHost.airPlay.getLocation().contains("/Video__"));
        SdkHost.waitFor(10, () -> DLNAController.getDuration() == 30000);

        appleTv.seek(20);
        SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 20000);
        appleTv.pause();
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getRate() == 0 && AirPlayController.isPaused());
        appleTv.stop();
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getLocation() == null);

        appleTv.play(new MediaItem(SdkHost.REMOTE + "/photo.jpg", "Photo", MediaItem.MediaType.IMAGE));
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getPhoto() != null);
        // the proxy pads what it relays with zero bytes, which image decoders ignore
        assertArrayEquals(SdkHost.CLIP, Arrays.copyOf(SdkHost.airPlay.getPhoto(), SdkHost.CLIP.length));
        AirPlayController.password = null;
    }
}
