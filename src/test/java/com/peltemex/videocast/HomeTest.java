/*
 * Drives MainActivity under Robolectric through first-run category picking, the home rows, the
 * full video list behind a row's more button and playback on the phone. Each test first calls
 * pickMusicAndSports, because every later assertion reads the Music and Sports categories that it
 * leaves loaded in the shared static VideoCastApplication.preLoadedCategories. The helper top
 * reports which fragment occupies the container, loaded looks a category up by name, and played
 * waits for and consumes the next activity MainActivity starts. setUp starts the application
 * before building a fresh, resumed activity for every test.
 */
package com.peltemex.videocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import application.VideoCastApplication;

import com.calbeza.dlnasdk.SdkHost;

import customviews.CustomVideoPlayer;

import fragments.CategoryFragment;
import fragments.HomeFragment;
import fragments.VideoFragment;

import java.util.ArrayList;

import model.Category;
import model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Held for its database helper, which reports the categories saved as selected.
     */
    private VideoCastApplication app;
    /**
     * Kept so a test can drive the rest of the lifecycle, as the first test does with pause, stop
     * and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The application is started before the activity is built; the cast throws
        // ClassCastException if AppHost.start returns any other application type.
        app = (VideoCastApplication) AppHost.start();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first fragment exist when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Returns whichever fragment is attached to R.id.container, or null while none is.
     */
    private Fragment top() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Searches by exact name over a copy of the shared list and returns the first match. It
     * returns null when the name is absent, which the wait in pickMusicAndSports polls on until
     * loading adds the category.
     */
    private static Category loaded(String name) {
        for (Category category : new ArrayList<>(VideoCastApplication.preLoadedCategories)) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /** First run: the picker lists every category; Music and Sports join My Videos on home. */
    private void pickMusicAndSports() throws Exception {
        // The picker's grid exists only once CategoryFragment is in the container, so nothing is
        // touched before that.
        SdkHost.waitFor(10, () -> top() instanceof CategoryFragment);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The picker offers 13 categories.
        assertEquals(13, grid.getAdapter().getItemCount());
        // Idling lets layout run; findViewHolderForAdapterPosition returns null for positions not
        // yet laid out, and the clicks below would throw.
        AppHost.idle(100);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Done commits the two picks; the wait below then needs home on screen and both new
        // categories loaded into the shared list.
        shadowOf(main).clickMenuItem(R.id.action_done);
        SdkHost.waitFor(20, () -> top() instanceof HomeFragment && loaded("Sports") != null && loaded("Music") != null);
    }

    /**
     * peekNextStartedActivity leaves the intent queued while the wait polls;
     * getNextStartedActivity then removes it, so the next call to played sees only a later start.
     */
    private Intent played() throws Exception {
        SdkHost.waitFor(10, () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void picksCategoriesAndFillsHomeRowsFromEverySource() throws Exception {
        pickMusicAndSports();
        // My Videos stays first, ahead of the picked categories.
        assertEquals("My Videos", VideoCastApplication.preLoadedCategories.get(0).getName());
        // 10 from a YouTube search page, 2 from Vimeo, 1 from DailyMotion
        assertEquals(13, loaded("Music").getVideoList().size());
        // Sports fills its home row with 4 videos.
        assertEquals(4, loaded("Sports").getVideoList().size());
        // isSelected is summed, so each selected category adds to the count; 3 means My Videos
        // plus the two picks.
        int selected = 0;
        for (Category category : app.getDatabaseHelper().getSortedCategories()) {
            selected += category.isSelected();
        }
        assertEquals(3, selected);
        // The home slider's trending list fills separately and is waited for until it holds 4
        // videos.
        SdkHost.waitFor(10, () -> VideoCastApplication.getTrendingVideos().size() == 4);
        assertEquals("Morning Guitar", VideoCastApplication.getTrendingVideos().get(0).getTitle());

        // the drawer's Categories reopens the picker with the saved choice
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_category, 0);
        // The drawer action replaces the fragment, so the test idles before checking the
        // container.
        AppHost.idle(500);
        assertTrue(top() instanceof CategoryFragment);
        // a new pick is numbered after the saved ones
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        AppHost.idle(100);
        // Position 4 lies between the two saved picks at 3 and 5 and was not chosen before, so
        // tapping it makes a new pick.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        ArrayList<Category> picker = ((CategoryFragment) top()).getSelectedCategories();
        // The new pick's sort order must exceed both neighbours' saved orders, which shows it was
        // numbered after them rather than by its grid position.
        assertTrue(picker.get(4).getSortOrder() > Math.max(picker.get(3).getSortOrder(), picker.get(5).getSortOrder()));
        // back leaves the picker for home
        main.onBackPressed();
        AppHost.idle(100);
        assertTrue(top() instanceof HomeFragment);
        // Ends the activity's lifecycle explicitly once the assertions are done.
        controller.pause().stop().destroy();
    }

    @Test
    public void moreOpensFullListThatLoadsNextPage() throws Exception {
        pickMusicAndSports();
        RecyclerView rows = main.findViewById(R.id.categorywiseListview);
        // A row's adapter position matches the category's index in the shared list, so indexOf
        // finds the Music row.
        int music = VideoCastApplication.preLoadedCategories.indexOf(loaded("Music"));
        AppHost.idle(100);
        // The click goes to the row's more_container view; a click on the row itself is not what
        // opens the full list.
        rows.findViewHolderForAdapterPosition(music).itemView.findViewById(R.id.more_container).performClick();
        AppHost.idle(100);
        assertTrue(top() instanceof VideoFragment);
        ListView list = main.findViewById(R.id.video_list);
        // The full list starts with the same 13 Music videos as the home row.
        assertEquals(13, list.getAdapter().getCount());
        // Selecting the last item, index 12, scrolls the list to its end, which is what asks for
        // the next page.
        list.setSelection(12);
        AppHost.idle(100);
        // the second YouTube page holds the last 2 of 12; Vimeo has no next page
        SdkHost.waitFor(10, () -> list.getAdapter().getCount() == 15);

        // the row of the video being resolved shows progress until it plays
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row is rebuilt through getView so that the check reads its current state, with
        // progress showing while the stream is resolved.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.progress_container).getVisibility());
        // Waits until the resolved video starts the player activity.
        played();
        // Once playback starts, the now-playing overlay on that row is hidden again.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.now_playing_overlay).getVisibility());
    }

    @Test
    public void playsEachSourceOnThePhoneWithAnInterstitialTurnBetween() throws Exception {
        pickMusicAndSports();
        ArrayList<Video> videos = loaded("Music").getVideoList();
        // Each expected media id pairs by index with the list position in positions, and together
        // they cover the sources.
        String[] expected = {"x7m01_720", "ytMusic01_720", "ytMusic02_720", "301_720"};
        int[] positions = {12, 0, 1, 10};
        for (int i = 0; i < positions.length; i++) {
            // Each click should start CustomVideoPlayer with the resolved stream in the URI extra
            // and the video's title in the title extra.
            main.onExpandableChildItemClick(videos, 1, positions[i]);
            Intent intent = played();
            assertEquals(CustomVideoPlayer.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://media.standin.example/video/" + expected[i] + ".mp4", intent.getStringExtra("URI"));
            assertEquals(videos.get(positions[i]).getTitle(), intent.getStringExtra("title"));
        }
        // the fourth play went through the interstitial, which never loads, and played on
        long interstitials = ShadowLog.getLogsForTag("").stream().filter(log -> log.msg.equals("Ad did not load")).count();
        assertEquals(1, interstitials);
        // the banner never loads, so it stays hidden
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());

        // a Vimeo video whose player config can't be had plays nothing, and the wait ends
        Video gone = new Video();
        gone.setId("404");
        gone.setTitle("Gone");
        gone.setSource(model.Source.VIMEO);
        ArrayList<Video> goneList = new ArrayList<>();
        goneList.add(gone);
        main.onExpandableChildItemClick(goneList, 1, 0);
        assertEquals("", played().getStringExtra("URI"));
    }
}
