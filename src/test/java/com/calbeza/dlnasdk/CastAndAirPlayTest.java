/*
 * Robolectric tests that drive the SDK end to end against Chromecast and AirPlay receivers
 * reachable through SdkHost. setUp starts the host and waits until both appear as renderers by
 * display name. Each test then selects a renderer, plays media from SdkHost.REMOTE and checks
 * state through the controllers' static fields and the receivers' getters. Every check after an
 * action polls with SdkHost.waitFor, because playback, seeking and discovery finish
 * asynchronously.
 */
package com.calbeza.dlnasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbeza.airplay.AirPlayController;
import com.calbeza.airplay.AirPlayDevice;
import com.calbeza.chromecast.ChromecastController;
import com.google.android.gms.cast.MediaStatus;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AirPlayReceiver;
import standin.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CastAndAirPlayTest {

    @Before
    public void setUp() throws Exception {
        SdkHost.start();
        // Both renderers must be discovered before any test runs; the Apple TV's name is built
        // from SdkHost.WIFI_ADDRESS.
        SdkHost.waitFor(40, () -> SdkHost.renderer("Stand-in Chromecast") != null
                && SdkHost.renderer("Apple TV " + SdkHost.WIFI_ADDRESS) != null);
    }

    @Test
    public void castsToChromecastReceiver() throws Exception {
        Renderer cast = SdkHost.renderer("Stand-in Chromecast");
        assertEquals(Renderer.RendererType.CHROMECAST, cast.getType());
        DLNAController.selectRenderer(cast);
        // Selection connects asynchronously, so the test waits for a connected apiClient before
        // playing.
        SdkHost.waitFor(10, () -> ChromecastController.apiClient != null && ChromecastController.apiClient.isConnected());

        MediaItem clip = new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO);
        cast.play(clip);
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer != null
                && ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        SdkHost.waitFor(10, ChromecastController::isPlaying);
        // The receiver gets a rewritten URL containing /Video__ rather than the REMOTE address
        // itself.
        assertTrue(ChromecastController.remoteMediaPlayer.getMediaInfo().getContentId().contains("/Video__"));
        // Durations are read in milliseconds: 30000 for this clip.
        SdkHost.waitFor(10, () -> DLNAController.getDuration() == 30000);

        cast.seek(12);
        // seek takes seconds: 12 becomes a position of at least 12000 ms.
        SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 12000);
        cast.pause();
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
        SdkHost.waitFor(10, () -> !ChromecastController.isPlaying());
        // the first volume step starts from the TV's own volume
        cast.increaseVolume();
        SdkHost.waitFor(10, () -> Math.abs(com.google.android.gms.cast.Cast.CastApi.getVolume(ChromecastController.apiClient) - 0.52) < 0.001);
        DLNAController.getMediaController().setVolume(80);
        // setVolume takes 0 to 100 while the Cast volume runs from 0.0 to 1.0, so 80 reads back as
        // 0.8; this is asserted at once, without waiting.
        assertEquals(0.8, com.google.android.gms.cast.Cast.CastApi.getVolume(ChromecastController.apiClient), 0.001);

        // playing the same item again, once polling has seen the pause, resumes it; its end is reported
        long paused = System.currentTimeMillis();
        SdkHost.waitFor(5, () -> System.currentTimeMillis() - paused > 1000);
        // Snapshots the completion count so only a completion after this replay satisfies the
        // wait.
        int completed = SdkHost.completed.size();
        // Seeking to 27 of the 30 seconds lets the resumed clip reach its end soon.
        cast.seek(27);
        cast.play(clip);
        SdkHost.waitFor(15, () -> SdkHost.completed.size() > completed);
        cast.stop();
        SdkHost.waitFor(10, () -> ChromecastController.remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE);

        // a Chromecast whose address is unknown comes and goes
        CastReceiver nameless = new CastReceiver("cast-2", "Nameless Chromecast", 30000);
        nameless.publish(RuntimeEnvironment.getApplication(), null);
        SdkHost.waitFor(10, () -> SdkHost.renderer("Nameless Chromecast") != null);
        nameless.unpublish(RuntimeEnvironment.getApplication());
        SdkHost.waitFor(10, () -> SdkHost.renderer("Nameless Chromecast") == null);
        // Once unpublished, its id can no longer be selected.
        assertFalse(ChromecastController.selectDevice("cast-2"));
    }

    @Test
    public void playsOnAirPlayAfterDigestChallengeAndShowsPhoto() throws Exception {
        Renderer appleTv = SdkHost.renderer("Apple TV " + SdkHost.WIFI_ADDRESS);
        assertEquals(Renderer.RendererType.AIRPLAY, appleTv.getType());
        DLNAController.selectRenderer(appleTv);
        // A static field, so it stays set across devices until cleared at the end of this test.
        AirPlayController.password = "1234";

        // the first request learns the realm and nonce from the 401; the play is sent again with them
        appleTv.play(new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO));
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getLocation() != null);
        // As with the Chromecast, the played location is the rewritten /Video__ URL.
        assertTrue(SdkHost.airPlay.getLocation().contains("/Video__"));
        SdkHost.waitFor(10, () -> DLNAController.getDuration() == 30000);

        // every request answers the digest over its own path
        appleTv.seek(20);
        // 20 seconds becomes a position of at least 20000 ms.
        SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 20000);
        appleTv.pause();
        // Pause is checked on both sides: the receiver's rate drops to 0 and the controller
        // reports paused.
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getRate() == 0 && AirPlayController.isPaused());
        appleTv.stop();
        // Stop must clear both the receiver's location and the controller's paused flag.
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getLocation() == null && !AirPlayController.isPaused());

        appleTv.play(new MediaItem(SdkHost.REMOTE + "/photo.jpg", "Photo", MediaItem.MediaType.IMAGE));
        // Once a photo arrives, only its first CLIP.length bytes are compared, because copyOf cuts
        // the received bytes to that length.
        SdkHost.waitFor(10, () -> SdkHost.airPlay.getPhoto() != null);
        // the proxy pads what it relays with zero bytes, which image decoders ignore
        assertArrayEquals(SdkHost.CLIP, Arrays.copyOf(SdkHost.airPlay.getPhoto(), SdkHost.CLIP.length));

        // a second Apple TV, as service discovery finds it, gets the play once it is chosen
        AirPlayReceiver second = new AirPlayReceiver(SdkHost.WIFI_ADDRESS, 7001, 30, null);
        // The added device points at port 7001, where the second receiver was created.
        AirPlayController.addDevice(new AirPlayDevice("Second Apple TV", InetAddress.getByName(SdkHost.WIFI_ADDRESS), 7001), true);
        SdkHost.waitFor(10, () -> SdkHost.renderer("Second Apple TV") != null);
        DLNAController.selectRenderer(SdkHost.renderer("Second Apple TV"));
        SdkHost.renderer("Second Apple TV").play(new MediaItem(SdkHost.REMOTE + "/clip.mp4", "Clip", MediaItem.MediaType.VIDEO));
        // A location on the second receiver shows the play went to the newly chosen device.
        SdkHost.waitFor(10, () -> second.getLocation() != null);
        // Cleared so later tests start without a password.
        AirPlayController.password = null;
    }
}
