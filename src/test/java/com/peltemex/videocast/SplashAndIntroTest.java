/*
 * Checks where SplashActivity sends the user on each launch and how IntroActivity leaves,
 * depending on how it was started. launchSplash builds a splash, idles past its delay and returns
 * the activity it started. Preferences persist between launches within a test: the first launch
 * goes to the intro, the next to login, and once login is skipped the next goes straight to
 * MainActivity. A denied storage permission still ends at the intro, after a toast.
 */
package com.peltemex.videocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import application.VideoCastApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashAndIntroTest {
    private VideoCastApplication app;

    @Before
    public void setUp() throws Exception {
        app = (VideoCastApplication) AppHost.start();
    }

    /**
     * Idling 4000 ms lets the splash's delayed routing run; the splash must have finished, and its
     * started intent is consumed and returned.
     */
    private Intent launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(4000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesToIntroThenLoginThenMain() {
        // Granting the permission up front means the splash makes no permission request and goes
        // straight to its delayed routing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent first = launchSplash();
        assertEquals(IntroActivity.class.getName(), first.getComponent().getClassName());
        // The default passed is true, so this passes only when the splash set DIDLOADMAINACTIVITY
        // to false explicitly.
        assertFalse(first.getBooleanExtra(IntroActivity.DIDLOADMAINACTIVITY, true));

        // The second launch skips the intro, so the first launch must have recorded that the intro
        // was seen.
        assertEquals(LoginActivity.class.getName(), launchSplash().getComponent().getClassName());
        // With login marked as skipped, the splash routes straight to MainActivity.
        app.getPreferenceManager().setLoginPageSkipped();
        assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());
    }

    @Test
    public void deniedStoragePermissionStillGoesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the permission, the splash asks for it at once; Robolectric records the request
        // as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Plays the user's Deny answer back to the splash with the request code it used.
        splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle(4000);
        // A denial only shows a toast; routing goes on to the intro as usual.
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introFromSplashGoesOnToLoginButFromHelpOnlyCloses() {
        // DIDLOADMAINACTIVITY false marks an intro opened from the splash, whose exits lead on to
        // login.
        Intent fromSplash = new Intent(app, IntroActivity.class).putExtra(IntroActivity.DIDLOADMAINACTIVITY, false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, fromSplash).setup().get();
        // Get Started opens login, and Skip does the same and also finishes the intro.
        intro.findViewById(R.id.get_started).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // DIDLOADMAINACTIVITY true marks an intro opened from help; Skip only finishes it and
        // starts nothing.
        Intent fromHelp = new Intent(app, IntroActivity.class).putExtra(IntroActivity.DIDLOADMAINACTIVITY, true);
        Activity help = Robolectric.buildActivity(IntroActivity.class, fromHelp).setup().get();
        help.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
