/*
 * Sign-in runs asynchronously through FirebaseAuth. On success the signed-in flag is stored and
 * the user is sent to the backend with the action "register". The skip path stores the skipped
 * flag instead and always opens MainActivity.
 */
package com.peltemex.videocast;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import application.VideoCastApplication;

import authentication.BaseActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import persistance.PreferenceManager;

import service_handler.SendJsonDataToServer;

/**
 * Signs the user in through Firebase and registers them with the app's backend, or lets them skip.
 * Opened from the drawer (extra FROM_MAIN_PAGE) it returns RESULT_OK after signing in; otherwise it
 * goes on to MainActivity.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Request code for callers that start this screen for a result; nothing in this class reads
     * it.
     */
    public static final int RC_SIGN_IN_FROM_MAIN_PAGE = 9001;
    public static final String FROM_MAIN_PAGE = "FROM_MAIN_PAGE";

    private PreferenceManager preferenceManager;
    private boolean fromMainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferenceManager = ((VideoCastApplication) getApplication()).getPreferenceManager();
        // Read once here; it decides both the skip button's visibility and where a successful
        // sign-in leads.
        fromMainPage = getIntent().getBooleanExtra(FROM_MAIN_PAGE, false);
        // Hidden when opened from the main page, so that path ends only by signing in or going
        // back.
        findViewById(R.id.skip_button).setVisibility(fromMainPage ? View.GONE : View.VISIBLE);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceManager.setLoginPageSkipped();
                track().LogEventClick("Skip login");
                openMain();
            }
        });
        track().LogEventScreen("LoginScreen");
    }

    private void signIn() {
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // Only the email is trimmed; a password made of spaces counts as filled in.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the async call and hidden first in the callback, on success and failure
        // alike.
        showProgressDialog(getString(R.string.loading));
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        hideProgressDialog();
                        if (!task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Set before the backend call starts; nothing here waits for registration
                        // to finish.
                        preferenceManager.setSignedIn(true);
                        new SendJsonDataToServer(task.getResult().getUser(), "register", getApplication()).execute();
                        if (fromMainPage) {
                            // The caller gets RESULT_OK only on success; backing out leaves the
                            // default cancelled result.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            openMain();
                        }
                    }
                });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        // When the key is present all extras are forwarded together, not just that one.
        if (extras != null && extras.containsKey("firebasemessage")) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
