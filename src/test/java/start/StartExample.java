/*
 * Runs the app as a user would and prints each screen's state as a "[screen]" line: splash, intro
 * Skip, login Skip, picking two categories, the home slider and rows, and the device list. The
 * storage property decides whether the permission is granted or denied, and the job property then
 * either plays the first video of the second home row on the phone or casts it to a TV, pausing,
 * seeking and stopping it. When job is neither "phone" nor "tv", the run ends after printing the
 * device list. Each screen is reached through next, which turns the intent the previous activity
 * started into the following activity.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import application.VideoCastApplication;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.Renderer;
import com.calbeza.dlnasdk.SdkHost;
import com.peltemex.videocast.AppHost;
import com.peltemex.videocast.IntroActivity;
import com.peltemex.videocast.LoginActivity;
import com.peltemex.videocast.MainActivity;
import com.peltemex.videocast.R;
import com.peltemex.videocast.SplashActivity;

import model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import player_manager.VideoPlayerManager;
import standin.DlnaRenderer;

/**
 * The start: does the host's part (stand-ins, the phone's Wi-Fi, the storage permission, launching
 * SplashActivity), then taps through the screens as a user would and prints what each shows.
 * -Dstorage=deny refuses the permission; -Djob=phone plays the first Music video on the phone,
 * -Djob=tv casts it to the stand-in TV and pauses, seeks and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static void say(String text) {
        System.out.println("[screen] " + text);
    }

    /**
     * Consumes the intent the previous screen started, prints the hop, and builds the expected
     * class with that intent, so its extras reach the new activity.
     */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        say(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        VideoCastApplication app = (VideoCastApplication) AppHost.start();
        // Only the exact value "deny" refuses the permission; any other value or none grants it.
        boolean deny = "deny".equals(System.getProperty("storage"));
        if (deny) {
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (deny) {
            // the user answers the permission dialog with Deny
            splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            say("Splash: " + ShadowToast.getTextOfLatestToast() + "; the app goes on without the phone's videos");
        }
        // Lets the splash's delayed routing run before its started intent is read.
        AppHost.idle(4000);
        Activity intro = next(splash, IntroActivity.class);
        say("Intro slides shown; tap Skip");
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        Activity login = next(intro, LoginActivity.class);
        say("Login: email, password, Login, Skip; tap Skip");
        login.findViewById(R.id.skip_button).performClick();
        MainActivity main = (MainActivity) next(login, MainActivity.class);
        // Gives MainActivity time to show the category picker and lay out its grid.
        AppHost.idle(1000);

        RecyclerView grid = main.findViewById(R.id.recycler_view);
        StringBuilder names = new StringBuilder();
        // Category names come from the database rather than the grid, listed in the order the
        // helper returns them.
        for (Category category : app.getDatabaseHelper().getCategoriesFromDatabase()) {
            names.append(category.getName()).append(", ");
        }
        say("Categories: " + names + "; pick Music and Sports, tap Done");
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(main).clickMenuItem(R.id.action_done);
        // Waits until three rows exist, My Videos plus the two picks, and the slider has at least
        // one video.
        SdkHost.waitFor(30, () -> VideoCastApplication.preLoadedCategories.size() == 3
                && VideoCastApplication.getTrendingVideos().size() > 0);
        StringBuilder slider = new StringBuilder();
        VideoCastApplication.getTrendingVideos().forEach(video -> slider.append(video.getTitle()).append(", "));
        say("Home slider: " + slider);
        for (Category row : VideoCastApplication.preLoadedCategories) {
            say("Home row " + row.getName() + ": " + row.getVideoList().size() + " videos"
                    + (row.getVideoList().isEmpty() ? "" : ", first " + row.getVideoList().get(0).getTitle()));
        }

        SdkHost.switchOnTvs();
        SdkHost.waitFor(40, () -> VideoCastApplication.getRenderers().size() == 3);
        shadowOf(main).clickMenuItem(R.id.action_cast);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The device list is the first child of the bottom sheet's design_bottom_sheet container.
        ListView list = (ListView) ((ViewGroup) sheet.findViewById(android.support.design.R.id.design_bottom_sheet)).getChildAt(0);
        StringBuilder tvs = new StringBuilder();
        for (Renderer renderer : VideoCastApplication.getRenderers()) {
            tvs.append(renderer.friendlyName).append(" (").append(renderer.getType()).append("), ");
        }
        say("Device list: " + tvs);

        // The row at index 1, the first after My Videos, is taken as Music.
        Category music = VideoCastApplication.preLoadedCategories.get(1);
        if ("phone".equals(System.getProperty("job"))) {
            // The sheet is closed first so that the video plays on the phone with no renderer
            // chosen.
            sheet.dismiss();
            main.onExpandableChildItemClick(music.getVideoList(), 1, 0);
            SdkHost.waitFor(15, () -> shadowOf(main).peekNextStartedActivity() != null);
            say("Plays on the phone: " + shadowOf(main).getNextStartedActivity().getStringExtra("URI"));
        } else if ("tv".equals(System.getProperty("job"))) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((com.kennyc.bottomsheet.menu.OtherMenu) list.getAdapter().getItem(i)).getTitle().toString().equals("Stand-in TV")) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
            say("Cast to " + VideoPlayerManager.getSelectedRenderer().friendlyName);
            main.onExpandableChildItemClick(music.getVideoList(), 1, 0);
            SdkHost.waitFor(30, () -> DlnaRenderer.currentState() == TransportState.PLAYING);
            say("TV plays " + DlnaRenderer.currentUri());
            main.findViewById(R.id.player_control_play_pause_button).performClick();
            SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.PAUSED_PLAYBACK);
            // getPosition is divided by 1000 to print seconds.
            say("TV paused at " + DLNAController.getPosition() / 1000 + " s");
            // seek takes seconds while getPosition reports milliseconds, so 20 is waited on as
            // 20000.
            VideoPlayerManager.seek(20);
            SdkHost.waitFor(10, () -> DLNAController.getPosition() >= 20000);
            say("TV seeked to " + DLNAController.getPosition() / 1000 + " s");
            main.findViewById(R.id.stop_btn).performClick();
            SdkHost.waitFor(10, () -> DlnaRenderer.currentState() == TransportState.STOPPED);
            say("TV stopped");
        }
    }
}
