/*
 * Shows an AppIntro onboarding: a custom first slide, then four numbered steps, each with the same
 * primary-light background, bar and separator color. Skip and Done both call loadMainActivity and
 * then finish, while getStarted only calls loadMainActivity. The DIDLOADMAINACTIVITY extra, which
 * defaults to true, decides whether LoginActivity is started when the intro is left;
 * SplashActivity passes false on first run.
 */
package com.peltemex.videocast;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import fragments.IntroFragment;

public class IntroActivity extends AppIntro {

    Bundle bundle;
    int slide = 1;
    public static final String DIDLOADMAINACTIVITY = "didloadmainactivity";
    private boolean didLoadMainActivity = true;

    @Override
    public void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // With the default of true, an intro launched without this extra just closes and starts
        // nothing.
        didLoadMainActivity = intent.getBooleanExtra(DIDLOADMAINACTIVITY, true);
        addSlide(new IntroFragment());
        // Each step has an empty title, the font path for both title and description, a numbered
        // description, an image and a background color.
        addSlide(AppIntroFragment.newInstance("", getString(R.string.font_path), "1. " + getString(R.string.select_fav_categorie), getString(R.string.font_path), R.drawable.intro2, ContextCompat.getColor(this, R.color.colorPrimaryLightDefault)));
        addSlide(AppIntroFragment.newInstance("", getString(R.string.font_path), "2. " + getString(R.string.tv_selection), getString(R.string.font_path), R.drawable.intro3_stepone_cast_icon, ContextCompat.getColor(this, R.color.colorPrimaryLightDefault)));
        addSlide(AppIntroFragment.newInstance("", getString(R.string.font_path), "3. " + getString(R.string.select_tv), getString(R.string.font_path), R.drawable.intro4, ContextCompat.getColor(this, R.color.colorPrimaryLightDefault)));
        addSlide(AppIntroFragment.newInstance("", getString(R.string.font_path), "4. " + getString(R.string.control_video), getString(R.string.font_path), R.drawable.intro5, ContextCompat.getColor(this, R.color.colorPrimaryLightDefault)));


        setBarColor(ContextCompat.getColor(this, R.color.colorPrimaryLightDefault));
        setSeparatorColor(ContextCompat.getColor(this, R.color.colorPrimaryLightDefault));
        // Navigation bar color and TaskDescription need API 21, so older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryLightDefault));
            // The launcher icon must decode to a BitmapDrawable for this cast and for getBitmap
            // below.
            drawable = (BitmapDrawable) getDrawable(R.mipmap.ic_launcher);
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name),
                    drawable.getBitmap(), ContextCompat.getColor(this, R.color.colorPrimaryLightDefault)));

        }
        showSkipButton(true);
    }

    private void loadMainActivity() {
        // Only an intro opened with DIDLOADMAINACTIVITY set to false goes on to LoginActivity.
        if(!didLoadMainActivity) {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("firebasemessage"))
                intent.putExtras(bundle);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Holds the launcher icon loaded in init for the task description.
     */
    BitmapDrawable drawable;

    @Override
    public void onSkipPressed() {

        loadMainActivity();
        finish();
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    public void onDonePressed() {
        loadMainActivity();
        finish();
    }

    /**
     * The colors are reapplied on every slide change so they stay the same across slides.
     */
    @Override
    public void onSlideChanged() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryLightDefault));

        }
        setSeparatorColor(ContextCompat.getColor(this, R.color.colorPrimaryLightDefault));
        setBarColor(ContextCompat.getColor(this, R.color.colorPrimaryLightDefault));

    }

    /**
     * Unlike Skip and Done, this starts the next screen without finishing the intro.
     */
    public void getStarted(View v) {
        loadMainActivity();
    }


}
