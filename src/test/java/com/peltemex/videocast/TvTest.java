/*
 * Casts to a TV through the device list and drives playback on it, checking state through the DLNA
 * controller and the DlnaRenderer transport state. setUp clears any renderer left selected in
 * VideoPlayerManager's static state, builds MainActivity, waits for the media controller, switches
 * the TVs on and waits until three renderers are known. chooseFromDeviceList opens the cast sheet
 * and taps a named row; tapping the selected TV again deselects it. tvPlays waits until the TV
 * plays a given clip and the controller's handler and the current URI are both in place.
 */
package com.peltemex.videocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import application.VideoCastApplication;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.Renderer;
import com.calbeza.dlnasdk.SdkHost;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import model.Source;
import model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import player_manager.VideoPlayerManager;
import standin.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    private VideoCastApplication app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (VideoCastApplication) AppHost.start();
        // Selection lives in static state that outlasts a test, so it is reset before the activity
        // reads it.
        VideoPlayerManager.selectRenderer(null); // a new process would start on the phone
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SdkHost.waitFor(10, () -> DLNAController.getMediaController() != null);
        SdkHost.switchOnTvs();
        // Renderer discovery is asynchronous; the tests rely on all three devices being listed.
        SdkHost.waitFor(40, () -> VideoCastApplication.getRenderers().size() == 3);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null when
     * there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the device list from the cast button and taps the row of that TV. */
    private ArrayList<String> chooseFromDeviceList(String name) {
        // Returns every row title in list order. If no row matches, chosen stays -1 and
        // getView(-1) throws; if several match, the last one is tapped.
        shadowOf(main).clickMenuItem(R.id.action_cast);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's list is found by walking its window's views, not by a fixed id.
        ListView list = find(sheet.getWindow().getDecorView());
        ArrayList<String> names = new ArrayList<>();
        int chosen = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            if (names.get(i).equals(name)) {
                chosen = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(chosen, null, list), chosen, chosen);
        // Tapping a device closes the sheet.
        assertTrue(!sheet.isShowing());
        return names;
    }

    /**
     * Rebuilding the options menu and idling lets the cast item pick up the current connection
     * state; the result is the resource id its icon drawable came from.
     */
    private int castIcon() {
        main.invalidateOptionsMenu();
        AppHost.idle(100);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_cast).getIcon()).getCreatedFromResId();
    }

    /**
     * Three YouTube clips, clip1 to clip3, each 30 long and with a playable URL already set.
     */
    private static ArrayList<Video> playlist() {
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Video video = new Video();
            video.setId("clip" + i);
            video.setTitle("Clip " + i);
            video.setSource(Source.YOUTUBE);
            video.setDuration("30");
            video.setPlayableUrl("http://media.standin.example/video/clip" + i + ".mp4");
            videos.add(video);
        }
        return videos;
    }

    /**
     * Both the TV's transport state and the manager's current id must agree, so a clip that is
     * still loading or a stale PLAYING state does not end the wait.
     */
    private static void tvPlays(String clip) throws Exception {
        SdkHost.waitFor(20, () -> DlnaRenderer.currentState() == TransportState.PLAYING
                && DLNAController.getMediaController().getHandler() != null
                && DlnaRenderer.currentUri() != null && clip.equals(VideoPlayerManager.getCurrentlyPlayingId()));
    }

    @Test
    public void deviceListSelectsTvRegistersItAndReturnsToPhone() throws Exception {
        // The device registration sent below carries this user id.
        app.getPreferenceManager().setUserId("7");
        // Before any selection the icon shows the not-connected cast drawable.
        assertEquals(R.drawable.ic_cast_white_48dp, castIcon());
        ArrayList<String> names = chooseFromDeviceList("Stand-in TV");
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Stand-in TV", "Stand-in Chromecast", "Apple TV 10.77.0.1")));
        Renderer tv = VideoPlayerManager.getSelectedRenderer();
        assertEquals("Stand-in TV", tv.friendlyName);
        assertEquals(R.drawable.ic_cast_connected, castIcon());
        // Choosing a TV logs an analytics event whose text contains "StandInTV".
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().toString().contains("StandInTV"));
        // Registration is asynchronous; the UUID appears in the database once it completes, and
        // the last recorded post is the device call carrying user_id 7.
        SdkHost.waitFor(10, () -> app.getDatabaseHelper().getRegisteredRendererUUIDS().contains(tv.uuid));
        assertTrue(AppHost.web.posts.get(AppHost.web.posts.size() - 1).startsWith("/tunecast/api/device {\"user_id\":7"));

        // Choosing the already selected TV disconnects it, so the selection is null and the icon
        // reverts.
        chooseFromDeviceList("Stand-in TV");
        assertNull(VideoPlayerManager.getSelectedRenderer());
        assertEquals(R.drawable.ic_cast_white_48dp, castIcon());
    }

    @Test
    public void tvControlsPauseSeekAdvanceAndStop() throws Exception {
        chooseFromDeviceList("Stand-in TV");
        // Group 0, child 0 starts the playlist at clip1.
        main.onExpandableChildItemClick(playlist(), 0, 0);
        tvPlays("clip1");
        View controls = main.findViewById(R.id.player_controller_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
        AppHost.idle(100);
        // The controls sit below the toolbar without collapsing the container to zero height.
        assertTrue(controls.getTop() >= main.findViewById(R.id.toolbar).getBottom() && main.findViewById(R.id.container).getHeight() > 0);
        // the phone's volume-up key steps the TV's volume
        int volume = DlnaRenderer.currentVolume();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A single volume-up press raises the TV's volume by 2.
        SdkHost.waitFor(10, () -> DlnaRenderer.currentVolume() == volume + 2);

        main.findViewById(R.id.player_control_play_pause_button).performClick();
        SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.PAUSED_PLAYBACK);
        // Stays paused for over a second so that resuming is tested after a real gap.
        long paused = System.currentTimeMillis();
        SdkHost.waitFor(5, () -> System.currentTimeMillis() - paused > 1000);
        main.findViewById(R.id.player_control_play_pause_button).performClick();
        tvPlays("clip1");

        // dragging the seek bar to its end seeks 2 s short of it; the end of the item plays the next
        SeekBar seekBar = main.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // With a 30-long clip, progress 30 is the very end of the bar.
        seekBar.setProgress(30);
        listener.onStopTrackingTouch(seekBar);
        // Reaching the end of clip1 advances to the next item in the playlist.
        SdkHost.waitFor(15, () -> "clip2".equals(VideoPlayerManager.getCurrentlyPlayingId()));
        tvPlays("clip2");

        // Next and previous move by one in the playlist: clip2 to clip3 and back to clip2.
        main.findViewById(R.id.image_play_next).performClick();
        tvPlays("clip3");
        main.findViewById(R.id.image_play_previous).performClick();
        tvPlays("clip2");

        // Stop puts the TV in STOPPED and hides the playback controls.
        main.findViewById(R.id.stop_btn).performClick();
        SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.STOPPED);
        assertEquals(View.GONE, controls.getVisibility());
    }
}
