/*
 * Shows the splash screen. Once the storage read permission is found granted, or its request is
 * answered either way, the logo scales and fades in. Two seconds after the animation ends, the
 * next screen is chosen: on first run IntroActivity with DIDLOADMAINACTIVITY false, which also
 * marks the intro as done. Later runs go to MainActivity for signed-in or login-skipped users and
 * to LoginActivity for everyone else. Extras containing a firebasemessage key are forwarded, and
 * the splash finishes.
 */
package com.peltemex.videocast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import application.VideoCastApplication;

import authentication.BaseActivity;

import persistance.PreferenceManager;

import utils.PermissionUtils;

public class SplashActivity extends BaseActivity {
    /**
     * This request code is matched again in onRequestPermissionsResult.
     */
    private final int READ_PERMISSIONS = 1000;
    private String TAG = SplashActivity.class.getName();
    boolean animationEnded = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If the permission is denied, a toast appears and the app goes on without the phone's
        // videos.
        setContentView(R.layout.activity_splash);

        // The animation starts either here or from the permission result, so each path starts it
        // exactly once.
        if (PermissionUtils.isDeviceInfoGranted(this)) {
            startSplashAnimation();
        } else {
            // ask for permission
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            PermissionUtils.requestPermissions(this, READ_PERMISSIONS, permissions);
        }

        // Assigned after the animation is started, but the manager is only read about 3.7 s later
        // (500 ms delay, 1200 ms run, 2000 ms post). The null checks in the callers cover a
        // manager that was never set.
        preferenceManager = ((VideoCastApplication) getApplication()).getPreferenceManager();

    }

    PreferenceManager preferenceManager;

    private void startSplashAnimation() {
        final ImageView logoImageView = (ImageView) findViewById(R.id.img_splash_logo);
        // The logo shrinks from five times its size to normal over 1200 ms, in step with the Y
        // scale and the fade.
        ObjectAnimator scaleImgViewX = ObjectAnimator.ofFloat(logoImageView, "scaleX", 5f, 1f);
        scaleImgViewX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleImgViewX.setDuration(1200);

        ObjectAnimator scaleImgViewY = ObjectAnimator.ofFloat(logoImageView, "scaleY", 5f, 1f);
        scaleImgViewY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleImgViewY.setDuration(1200);

        ObjectAnimator scaleImgViewAlpha = ObjectAnimator.ofFloat(logoImageView, "alpha", 0f, 1f);
        scaleImgViewAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleImgViewAlpha.setDuration(1200);

        AnimatorSet scaleAnimator = new AnimatorSet();
        scaleAnimator.play(scaleImgViewX).with(scaleImgViewY).with(scaleImgViewAlpha);
        // With this 500 ms delay, the whole animation ends about 1.7 s after start.
        scaleAnimator.setStartDelay(500l);

        findViewById(R.id.img_splash_logo).setVisibility(View.VISIBLE);
        // Alpha 0 keeps the logo hidden until the fade begins.
        findViewById(R.id.img_splash_logo).setAlpha(0);
        scaleAnimator.start();
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationEnded = true;
                logoImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing opens once the user has left the splash.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent;
                        // setIntroPageCompleted is called before the intro opens, so the intro is
                        // shown only on the first run. On later runs the signed-in and
                        // login-skipped checks decide.
                        if (preferenceManager != null && !preferenceManager.isIntroPageCompleted()) {
                            intent = new Intent(SplashActivity.this, IntroActivity.class);
                            intent.putExtra(IntroActivity.DIDLOADMAINACTIVITY, false);
                            preferenceManager.setIntroPageCompleted();
                        } else if (isSignedIn() || isLoginSkipped()) {
                            intent = new Intent(SplashActivity.this, MainActivity.class);

                        } else {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }
                        // Extras are forwarded only when they carry a firebasemessage key, so a
                        // notification-launched start keeps its payload.
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null && bundle.containsKey("firebasemessage"))
                            intent.putExtras(bundle);

                        startActivity(intent);
                        // Finishing the splash removes it from the back stack.
                        finish();

                    }
                }, 2000);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        boolean permissionsGranted = false;
        switch (requestCode) {
            case READ_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        ) {
                    permissionsGranted = true;
                }

                // Both outcomes start the animation; a denial only adds the toast.
                if (permissionsGranted) {
                    startSplashAnimation();
                } else {
                    Toast.makeText(this, "Permissions denied", Toast.LENGTH_LONG).show();
                    startSplashAnimation();
                }
                break;
            default:
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports false when there is no preference manager, which sends the user to LoginActivity.
     */
    private boolean isLoginSkipped() {
        return preferenceManager != null ? preferenceManager.isLoginSkipped() : false;
    }

    private boolean isSignedIn() {
        return preferenceManager != null ? preferenceManager.isSignedIn() : false;
    }
}
