/*
 * Drives the SDK's DLNA path from start to finish against the UPnP TV and media server that
 * SdkHost publishes at the phone's Wi-Fi address. setUp starts SdkHost and then waits until
 * discovery has listed the named TV and at least one server, because both tests read those lists
 * straight away. The first test takes a Renderer through play, seek, pause, resume, completion,
 * volume and stop, and checks each step on the device side through DlnaRenderer's static state.
 * The second test browses and searches the server through a Handler. Every check polls with
 * SdkHost.waitFor because the SDK answers on its own threads and on the main looper.
 */
package com.calbeza.dlnasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.TransportState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaRendererTest {

    @Before
    public void setUp() throws Exception {
        SdkHost.start();
        // renderer() returns null until onRendererListUpdate has filled SdkHost.renderers, so the
        // condition stays false until discovery has reported the TV and a server, for at most 30
        // s.
        SdkHost.waitFor(30, () -> SdkHost.renderer("Stand-in TV") != null && !SdkHost.servers.isEmpty());
    }

    @Test
    public void discoversTvAndMediaServerAndControlsPlayback() throws Exception {
        Renderer tv = SdkHost.renderer("Stand-in TV");
        assertEquals("Stand-in TVs", tv.manufacturer);
        assertEquals(Renderer.RendererType.DLNA, tv.getType());
        assertNotNull(tv.getRenderingControlService());

        DLNAController.selectRenderer(tv);
        MediaItem clip = new MediaItem("http://" + SdkHost.WIFI_ADDRESS + ":9/clip.mp4", "Clip", MediaItem.MediaType.VIDEO);
        tv.play(clip);
        // play returns before the TV acts, so the transport state is read from the device itself
        // rather than from the SDK.
        SdkHost.waitFor(20, () -> DlnaRenderer.currentState() == TransportState.PLAYING);
        // The TV is given a URL on the SDK's own HTTP port with a "/Video__" path rather than the
        // clip's address on port 9. The item therefore reaches the TV through the phone. The URI
        // is passed as the assertion message so that a failure shows it.
        assertTrue(DlnaRenderer.currentUri(), DlnaRenderer.currentUri().startsWith("http://" + SdkHost.WIFI_ADDRESS + ":" + DLNAController.httpPort + "/Video__"));
        // 30000 ms matches the 30 s length the TV was created with in SdkHost.switchOnTvs.
        SdkHost.waitFor(10, () -> DLNAController.getDuration() == 30000);

        tv.seek(25);
        // seek takes seconds while getPosition reports milliseconds, so seek(25) shows up as a
        // position of at least 25000.
        SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 25000);
        tv.pause();
        SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.PAUSED_PLAYBACK);
        long paused = System.currentTimeMillis();
        // Lets more than one second of real and looper time pass in the paused state before the
        // next command.
        SdkHost.waitFor(5, () -> System.currentTimeMillis() - paused > 1000);

        // Seeking to 27 s of a 30 s item leaves about 3 s, so the end arrives well inside the 15 s
        // wait below.
        tv.seek(27);
        // playing the same item again resumes it where it was paused
        tv.play(clip);
        SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.PLAYING);
        // the end of the item is seen through position polling and reported once
        SdkHost.waitFor(15, () -> SdkHost.completed.size() == 1);

        // the first volume step starts from the TV's own volume
        tv.increaseVolume();
        // 52 here and 50 after the decrease below are one step apart in each direction, so a step
        // moves the volume by 2.
        SdkHost.waitFor(10, () -> DlnaRenderer.currentVolume() == 52);
        long stepped = System.currentTimeMillis();
        // Lets 1.5 s pass so the decrease goes out as its own command after the increase has
        // reached the TV.
        SdkHost.waitFor(5, () -> System.currentTimeMillis() - stepped > 1500);
        // the next step starts from the volume that was sent
        tv.decreaseVolume();
        SdkHost.waitFor(10, () -> DlnaRenderer.currentVolume() == 50);
        // Sets an absolute level rather than a step, so the TV goes from 50 straight to 35.
        DLNAController.getMediaController().setVolume(35);
        SdkHost.waitFor(10, () -> DlnaRenderer.currentVolume() == 35);
        tv.stop();
        SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.STOPPED);

        // a file from the phone's storage, given without a media type, is served to the TV
        String file = new java.io.File(SdkHost.storage(), "home.mp4").getAbsolutePath();
        tv.play(new MediaItem(file));
        // A plain storage path is served at that same path under the SDK's HTTP port, unlike the
        // "/Video__" path used for the clip above.
        SdkHost.waitFor(20, () -> DlnaRenderer.currentUri().equals("http://" + SdkHost.WIFI_ADDRESS + ":" + DLNAController.httpPort + file));
    }

    @Test
    public void browsesAndSearchesMediaServer() throws Exception {
        // Relies on setUp having waited for a non-empty list.
        MediaServer server = SdkHost.servers.get(0);
        final ArrayList<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
        // The reply is posted to the main looper, which waitFor advances.
        server.browse("0", 1, 10L, handler);
        SdkHost.waitFor(10, () -> replies.size() == 1);
        assertEquals(1, replies.get(0).what);
        // arg1 is 3, the number of titles the server was created with, while the content below
        // holds only 2 items, so the count and the returned page differ for this call.
        assertEquals(3, replies.get(0).arg1);
        assertEquals(2, ((DIDLContent) replies.get(0).obj).getItems().size());

        // The criterion matches titles containing "lake", so of the three titles only "Mountain
        // lake" qualifies.
        server.searchServer("0", "dc:title contains \"lake\"", null, 0, handler);
        SdkHost.waitFor(10, () -> replies.size() == 2);
        DIDLContent found = (DIDLContent) replies.get(1).obj;
        assertEquals(1, found.getItems().size());
        assertEquals("Mountain lake", found.getItems().get(0).getTitle());
    }
}
