/*
 * Exercises LoginActivity: a good email and password sign the user in, register them with the
 * backend and open MainActivity; from the drawer the screen returns RESULT_OK and hides Skip; a
 * refused sign-in stays on screen while Skip moves on. Registration happens in the background, so
 * the tests poll the preference manager for the user id it stores and read the request bodies
 * recorded in AppHost.web.posts. Each test starts the application in setUp before building its own
 * LoginActivity.
 */
package com.peltemex.videocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import application.VideoCastApplication;

import com.calbeza.dlnasdk.SdkHost;

import service_handler.SendJsonDataToServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private VideoCastApplication app;

    @Before
    public void setUp() throws Exception {
        app = (VideoCastApplication) AppHost.start();
    }

    /**
     * Fills both fields and presses the sign-in button, then idles so the main-looper work that
     * the click posts runs before the caller asserts.
     */
    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        AppHost.idle(100);
    }

    @Test
    public void signsInRegistersUserAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "ana@example.org", "secret1");
        // Signing in is recorded in preferences at once, while the backend registration below is
        // still in flight.
        assertTrue(app.getPreferenceManager().isSignedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The user id is written only when the registration answer arrives, so the test polls
        // until it is non-empty.
        SdkHost.waitFor(10, () -> !app.getPreferenceManager().getUserId().isEmpty());
        // the backend's answer is the user's id, the number of its registrations so far
        String userId = app.getPreferenceManager().getUserId();
        // Taking the id as a count, id N points at the Nth recorded post, index N-1: an id of "1"
        // reads posts.get(0).
        String registration = AppHost.web.posts.get(Integer.parseInt(userId) - 1);
        // The request body is the failure message, so a mismatch shows what was actually sent.
        assertTrue(registration, registration.startsWith("/tunecast/api/register {"));
        assertTrue(registration.contains("\"email\":\"ana@example.org\""));

        // a device account registers the same way
        app.getPreferenceManager().setUserId("");
        // Registering a device account goes through the same "register" call, with an Account in
        // place of typed credentials.
        new SendJsonDataToServer(new Account("bo@example.org", "com.google"), "register", app).execute();
        SdkHost.waitFor(10, () -> !app.getPreferenceManager().getUserId().isEmpty());
    }

    @Test
    public void fromDrawerReturnsResultAndSkipIsHidden() {
        // FROM_MAIN_PAGE marks the screen as opened from the drawer, which hides Skip and makes a
        // successful sign-in finish with a result rather than start MainActivity.
        Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.FROM_MAIN_PAGE, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.skip_button).getVisibility());
        signIn(login, "ana@example.org", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedSignInKeepsScreenAndSkipGoesOn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend refuses "short", so the screen shows a toast, keeps the user signed out and
        // does not finish.
        signIn(login, "ana@example.org", "short");
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getPreferenceManager().isSignedIn());
        assertFalse(login.isFinishing());

        // Skip records the skip in preferences and starts MainActivity, even after a failed
        // attempt.
        login.findViewById(R.id.skip_button).performClick();
        assertTrue(app.getPreferenceManager().isLoginSkipped());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
