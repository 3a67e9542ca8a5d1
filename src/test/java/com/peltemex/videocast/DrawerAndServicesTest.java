/*
 * Drives the app's MainActivity under Robolectric, with AppHost supplying Wi-Fi, the TVs and the
 * bound SDK service before each test. launch creates and resumes the activity and then lets a
 * second of main-looper time run. drawer fires a navigation menu item and returns the next
 * activity the screen started. The tests cover the offline retry screen, each drawer entry, push
 * messages shown as a dialog or as a notification, the rating prompt, and the startup update check
 * together with screen logging and crash handling.
 */
package com.peltemex.videocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import application.VideoCastApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.peltemex.utilities.forceclose.ExceptionHandler;
import com.peltemex.utilities.pushnotification.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndServicesTest {
    /**
     * The cast in setUp requires the application that Robolectric creates to be a
     * VideoCastApplication.
     */
    private VideoCastApplication app;

    @Before
    public void setUp() throws Exception {
        app = (VideoCastApplication) AppHost.start();
    }

    private MainActivity launch(Intent intent) {
        // setup runs the activity through create, start and resume; the idle afterwards lets work
        // it posted to the main looper run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHost.idle(1000);
        return main;
    }

    private static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.idle(500);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void offlineShowsRetryScreenAndRetryChecksAgain() throws Exception {
        MainActivity main = launch(null);
        // Changing the network info alone goes unnoticed until the connectivity broadcast below is
        // delivered.
        AppHost.setWifi(app, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.retry_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_container).getVisibility());

        AppHost.setWifi(app, true);
        main.findViewById(R.id.retry_button).performClick();
        // The check after retry is polled with real time, since it may finish later than a fixed
        // looper idle.
        com.calbeza.dlnasdk.SdkHost.waitFor(10, () -> main.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.retry_container).getVisibility());
    }

    @Test
    public void drawerOpensMailTroubleshootShareRateAboutHelpAndLogin() {
        MainActivity main = launch(null);
        Intent mail = drawer(main, R.id.nav_feedback);
        assertEquals("mailto:feedback@appmaker.example", mail.getDataString());
        assertEquals("VideoCast feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent troubleshoot = drawer(main, R.id.nav_trouble_shoot);
        assertEquals(WebViewActivity.class.getName(), troubleshoot.getComponent().getClassName());
        assertEquals("http://www.appmaker.example/tunecast/", troubleshoot.getStringExtra("url"));
        // The share text must end with the app's store id.
        assertTrue(drawer(main, R.id.nav_share_this_app).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.peltemex.videocast"));
        assertEquals("market://details?id=com.peltemex.videocast", drawer(main, R.id.nav_rate).getDataString());
        assertEquals(AboutActivity.class.getName(), drawer(main, R.id.nav_about).getComponent().getClassName());
        Intent help = drawer(main, R.id.nav_help);
        assertEquals(IntroActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra(IntroActivity.DIDLOADMAINACTIVITY, false));
        Intent login = drawer(main, R.id.nav_login);
        assertTrue(login.getBooleanExtra(LoginActivity.FROM_MAIN_PAGE, false));

        // signed in, the same item signs out and is labelled Login again
        app.getPreferenceManager().setSignedIn(true);
        drawer(main, R.id.nav_login);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Login", nav.getMenu().findItem(R.id.nav_login).getTitle().toString());
        assertTrue(!app.getPreferenceManager().isSignedIn());
    }

    private static RemoteMessage message(String type, String title, String text) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("firebasemessage", text);
        // The message carries only data and no notification part, so its title and text come from
        // the data map.
        return new RemoteMessage(data, null);
    }

    private static String dialogText(int id) {
        // The newest dialog must still be showing before its text is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pushMessagesShowAsDialogInTheAppOrAsNotification() {
        // Launching with these message extras makes the activity show the message as a dialog,
        // titled from the "title" extra.
        Intent launchedByMessage = new Intent(app, MainActivity.class).putExtra("firebasemessage", "New videos")
                .putExtra("title", "Hello").putExtra("type", "message");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchedByMessage).setup();
        AppHost.idle(1000);
        assertEquals("Hello", dialogText(R.id.md_styled_dialog_title));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // While the activity is resumed, an incoming message is shown as a dialog rather than
        // posted as a notification.
        service.onMessageReceived(message("weblink", "Tonight", "Live match at 9"));
        AppHost.idle(500);
        assertEquals("Live match at 9", dialogText(R.id.md_styled_dialog_description));

        // Once the activity is paused, the next message is posted as a notification, giving a
        // count of 1.
        controller.pause();
        service.onMessageReceived(message("message", "Later", "See what is new"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Later", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // no title anywhere: nothing is posted
        HashMap<String, String> untitled = new HashMap<>();
        untitled.put("type", "message");
        untitled.put("firebasemessage", "No title");
        // Neither the data nor the notification part has a title, so the count stays at 1.
        service.onMessageReceived(new RemoteMessage(untitled, new RemoteMessage.Notification(null, "Body")));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // a banner image is fetched into the notification (the stand-in's 32 px one, not the 48 px placeholder)
        RemoteMessage withBanner = message("googleplay", "New app", "Try it");
        withBanner.getData().put("bannerUrl", "http://media.standin.example/thumb/banner.png");
        withBanner.getData().put("packageName", "com.peltemex.videocast");
        service.onMessageReceived(withBanner);
        // Index 1 is the second notification posted, the banner message after "Later".
        Bitmap banner = (Bitmap) shadowOf(notifications).getAllNotifications().get(1).extras.get(Notification.EXTRA_PICTURE);
        assertEquals(32, banner.getWidth());
    }

    @Test
    public void rateDialogComesAfterEnoughLaunchesAndDays() {
        // A launch count of 6 and a first launch 4 days back are enough for the rating prompt to
        // appear at the next launch.
        app.getSharedPreferences("appirater", Context.MODE_PRIVATE).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).apply();
        MainActivity main = launch(null);
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate VideoCast", shadowOf(rate).getTitle().toString());
        // The positive button opens the store page, read back below as the next started activity.
        rate.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("market://details?id=com.peltemex.videocast", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void startChecksForUpdateAndLogsScreenAndCrashes() throws Exception {
        // The previous default handler is saved and then restored in finally, so the recording
        // handler does not leak into later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Records whatever reaches this handler. After launch it sits behind ExceptionHandler,
        // which hands crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        try {
            launch(null);
            assertTrue(ShadowLog.getLogsForTag("AppUpdater").get(0).msg.endsWith("is up to date"));
            assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().toString().contains("screen_name=HomeScreen"));

            // Launch replaced the default handler with ExceptionHandler.
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
            RuntimeException crash = new IllegalStateException("boom");
            Thread crashing = new Thread(() -> { throw crash; });
            crashing.start();
            // join waits until the thread has died and its uncaught exception has gone through the
            // default handler, so handedOn is filled before the assertions.
            crashing.join();
            assertSame(crash, handedOn.get(0));
            // The crash is also logged under the FirebaseCrash tag with its message.
            assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").get(0).msg.contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
