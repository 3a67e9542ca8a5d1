/*
 * Hosts the app's single main screen: a container that swaps the category picker, the home list
 * and a per-category video list, a navigation drawer, and a bar of controls for playback on a DLNA
 * renderer. onCreate reads the stored categories, builds the default category set and shows the
 * picker when none is selected; the home list is built later, on the first connectivity event that
 * reports internet, or when the user confirms a selection. A video tap stores the playlist in
 * VideoCastApplication statics, may show an interstitial ad first, then resolves a playable URL
 * and hands the video to VideoPlayerManager. While a renderer plays, a runnable polls the DLNA
 * position once a second into the seek bar, and each completion report moves on to the next
 * playlist entry.
 */
package com.peltemex.videocast;

import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import application.VideoCastApplication;

import authentication.BaseActivity;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.github.pwittchen.networkevents.library.event.WifiSignalStrengthChanged;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.Renderer;
import com.calbeza.dlnasdk.listeners.DLNAListener;
import com.peltemex.utilities.ads.AdHelper;
import com.peltemex.utilities.ads.InterstitialAdHelper;
import com.peltemex.utilities.apprater.Appirater;
import com.peltemex.utilities.notification.NotifUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import constants.Constants;

import database.DatabaseHelper;

import fragments.CategoryFragment;
import fragments.HomeFragment;
import fragments.VideoFragment;

import helper.LocalVideoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import listeners.CategoryFetchListener;
import listeners.CategorySelectedListener;
import listeners.OnPlayerControlUpdate;
import listeners.RecycleViewOnItemClickListener;
import listeners.VideoItemClickListener;

import model.Categories;
import model.Category;
import model.Source;
import model.SubCategory;
import model.Video;

import org.json.JSONException;
import org.json.JSONObject;

import persistance.PreferenceManager;

import player_manager.VideoPlayerManager;

import service_handler.FetchPlayableUrl;
import service_handler.ServiceHandler;

import utils.CommonUtils;
import utils.TimeUtilities;

/**
 * Implements the fragment, fetch-task, player and ad callback interfaces so those objects report
 * back here. Most callback state is kept in fields on this activity and in static fields of
 * VideoCastApplication, so the order in which the callbacks arrive matters more than which object
 * sends them.
 */
public class MainActivity extends BaseActivity implements CategoryFetchListener, CategorySelectedListener, RecycleViewOnItemClickListener, VideoItemClickListener, OnPlayerControlUpdate, InterstitialAdHelper.InterstitialAdListener {
    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    FrameLayout fragmentContainer;
    RelativeLayout disableClickable;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Holds the list most recently read from the database when the picker is opened from the
     * drawer; it is passed to that new CategoryFragment.
     */
    private ArrayList<Category> categories;
    VideoCastApplication mApp;

    FetchPlayableUrl fetchPlayableUrl;
    /**
     * Set by prepareCategory; each one is also added to categoryList, which is the copy the rest
     * of the class uses.
     */
    Category musicCategory, gamingCategory, comedyCategory, myVideos, animationCategory, autosCategory, animalsCategory, sportsCategory, moviesCategory, educationCategory, trailersCategory, foodCategory, fashionCategory;

    /**
     * Filled by prepareCategory in a fixed order with each category once; written to the database
     * by saveInDb and given to the picker that opens on first launch.
     */
    private ArrayList<Category> categoryList = new ArrayList<>(); //arraylist of category
    /**
     * Starts as the database's sorted categories; onCreate counts its selected entries, and
     * loadDataWithNetworkAvailability builds the home list from it. Opening the picker from the
     * drawer clears it.
     */
    private ArrayList<Category> tempCategories = new ArrayList<>();
    /**
     * The drawer item chosen last, recorded by updatePosition so the next group1 choice can
     * uncheck it.
     */
    MenuItem previousMenuItem;
    /**
     * Only used to delay setupNavigationIcons after the drawer toggle is set up.
     */
    Handler navDrawerRunnable = new Handler();
    CategoryFragment categoryFragment;
    HomeFragment homeFragment;
    VideoFragment videoFragment;
    DatabaseHelper databaseHelper;

    /**
     * Adapts an Otto Bus for the network library; onResume and onPause register and unregister
     * this activity on it.
     */
    private BusWrapper busWrapper;
    private NetworkEvents networkEvents;
    private RelativeLayout mainContainer, retryContainer;
    private Button retryButton;
    /**
     * Created in initTvPlayerControls and again each time TV playback starts; set to null whenever
     * TV playback ends or a new video is picked.
     */
    private Handler handler;

    //player control views
    ImageView player_control_play_pause_button, stop_btn, btnPlayNext, btnPlayPrevious;
    SeekBar seekBar;
    TextView currentDuration, totalDuration;
    private LinearLayout player_controller_container;
    private RelativeLayout adContainer;

    //player control variables
    private boolean lockSeekbar = false;
    /**
     * True only while a renderer is playing the current video; it gates the position polling in
     * mRunnable and the seek call in onStopTrackingTouch.
     */
    private boolean isPlayingOnTv = false;
    /**
     * True when the last seek bar change came from the user's finger; onCurrentProgress then
     * leaves the time label alone so it keeps showing the dragged position.
     */
    boolean onSeekBarProgress = false;
    /**
     * Count of stored categories whose isSelected() is 1, set once in onCreate; zero sends the
     * user to the picker and keeps loadDataWithNetworkAvailability from building the home list.
     */
    int totalSelectedCategories = 0;

    LocalVideoHelper localVideoHelper;
    private PreferenceManager preferenceManager;

    /**
     * Written on the AsyncTask worker thread in getCountryCode and read back there; a failed parse
     * leaves the value from any earlier call in place.
     */
    JSONObject jsonObject;

    private BusWrapper getOttoBusWrapper(final Bus bus) {
        return new BusWrapper() {
            @Override
            public void register(Object object) {
                bus.register(object);
            }

            @Override
            public void unregister(Object object) {
                bus.unregister(object);
            }

            @Override
            public void post(Object event) {
                bus.post(event);
            }
        };
    }

    /**
     * Nulling mHandler ends the position loop, because mRunnable re-posts itself only while
     * mHandler is non-null.
     */
    @Override
    protected void onDestroy() {
        AdHelper.getInstance().destroyAd();
        super.onDestroy();
        mHandler = null;
        handler = null;
    }

    /**
     * The call order matters: initTvPlayerControls must bind the control views before
     * setTvPlayerControlsContainerVisibility reads them, and prepareCategory must fill
     * categoryList before saveInDb and the picker bundle use it. The home list is not built here;
     * it waits for a ConnectivityChanged event with internet, delivered once onResume has
     * registered the bus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        preferenceManager = ((VideoCastApplication) getApplication()).getPreferenceManager();
        fragmentContainer = (FrameLayout) findViewById(R.id.container);
        disableClickable = (RelativeLayout) findViewById(R.id.wait_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        adContainer = (RelativeLayout) findViewById(R.id.adview_container);
        setSupportActionBar(toolbar);
        mApp = (VideoCastApplication) getApplication();
        mApp.setCurrentActivity(this);
        databaseHelper = mApp.getDatabaseHelper();
        // Read before anything else touches the database copy, so totalSelectedCategories reflects
        // the stored state rather than the defaults built below.
        tempCategories = databaseHelper.getSortedCategories();
        localVideoHelper = new LocalVideoHelper(this);

        //check if any selected category exist in the list
        for (Category category : tempCategories) {
            // isSelected is an int flag; only the value 1 counts, so any other value is treated as
            // unselected.
            if (category.isSelected() == 1) {
                totalSelectedCategories++;
            }
        }
        AdHelper.getInstance().initAd(this);
        InterstitialAdHelper.getInstance().initAd(this);
        // The interstitial is created up front so showInterstitialAd can show it without waiting
        // for a load.
        InterstitialAdHelper.getInstance().createInterstitialAd(this);
        // Builds busWrapper and networkEvents here because onResume, which runs after onCreate,
        // registers both and would fail on null fields.
        startNetworkHandlingService();
        getCountryCode();
        initTvPlayerControls();
        initDrawer();
        prepareCategory();
        //launch category fragment
        if (totalSelectedCategories == 0) {
            // First launch with nothing selected: the built-in defaults become the stored category
            // table before the picker shows them.
            saveInDb();
            categoryFragment = new CategoryFragment();
            categoryFragment.setCategorySelectedListener(this);
            FragmentManager fm = getFragmentManager();
            // After a configuration change the FragmentManager restores whatever was in the
            // container, so a second picker is only added when the container is empty.
            if (fm.findFragmentById(R.id.container) == null) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("Categories", categoryList);
                categoryFragment.setArguments(bundle);
                // Putting the picker on the back stack lets popBackStackImmediate remove it once
                // the user confirms a choice.
                fm.beginTransaction().add(R.id.container, categoryFragment).addToBackStack("CategoryFragment").commit();
            }
        }

        // With nothing playing, or no renderer selected, this only hides the control bar.
        setTvPlayerControlsContainerVisibility(true);

        Appirater.appLaunched(this, getResources().getString(R.string.app_name));

        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.start();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A launch carrying the "firebasemessage" extra shows its notification content before the
        // screen settles.
        if (bundle != null && bundle.containsKey("firebasemessage")) {
            NotifUtil.showNotification(this, bundle);
        }

        // The banner is added only when the layout has a container and the helper returns a view;
        // otherwise the screen runs without one.
        if (adContainer != null) {
            View adView = AdHelper.getInstance().getAdView(this);
            if (adView != null)
                adContainer.addView(adView);
        }
        track().LogEventScreen("HomeScreen");
    }

    /**
     * Looks up the device's country from a web lookup on a worker thread and stores it in
     * Constants.countryCode. If no JSON object is available the code falls back to the country of
     * the current locale; if the object has no "countryCode" key, getString throws and the old
     * value stays.
     */
    private void getCountryCode() {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                String response = ServiceHandler.getResponseFor("http://ip-api.com/json");
                try {
                    // A body that does not parse leaves jsonObject unchanged, which is null on the
                    // first call and so leads to the locale fallback in onPostExecute.
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if (response != null) {
                    try {
                        // onPostExecute runs on the UI thread, so the static country code is
                        // written there and not on the worker thread.
                        Constants.countryCode = response.getString("countryCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Constants.countryCode = getResources().getConfiguration().locale.getCountry();
                }
            }
        };
        task.execute();
    }

    /**
     * Counts down video starts until the next interstitial. Starting at 3: the first three calls
     * to showInterstitialAd go 3, 2, 1, 0 with no ad, and the fourth finds 0, shows the ad and
     * reloads the count.
     */
    long countToShowInterstitialAd = 3;

    /**
     * Starts a remote fetch and at once reads the value that is already active, so the count is
     * usable right away; when the fetch succeeds, its callback overwrites the count with the fresh
     * value.
     */
    private void initInterstitialAdInterval() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = ((VideoCastApplication) getApplication()).getFirebaseRemoteConfig();
        fetchInterstitialAdInterval(mFirebaseRemoteConfig);
        countToShowInterstitialAd = mFirebaseRemoteConfig.getValue("interstitial_ad_interval").asLong();
    }

    private void fetchInterstitialAdInterval(final FirebaseRemoteConfig mFirebaseRemoteConfig) { // fetch the interval to show interstitial ad from remote config.

        // In seconds, so a fetched value is reused for up to one day; developer mode drops this to
        // 0 so every call fetches.
        long cacheExpiration = 86400;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Fetch Succeeded");
                            // Fetched values stay inactive until activated, so without this
                            // getValue would still return the previous value.
                            mFirebaseRemoteConfig.activateFetched();
                            countToShowInterstitialAd = mFirebaseRemoteConfig.getValue("interstitial_ad_interval").asLong();
                        } else {
                            Log.d(TAG, "Fetch Failed");
                        }
                    }
                });
    }

    /**
     * enableInternetCheck makes the library probe for real internet access, which is what lets
     * onEvent tell WIFI_CONNECTED_HAS_INTERNET apart from a bare Wi-Fi link.
     */
    private void startNetworkHandlingService() {
        busWrapper = getOttoBusWrapper(new Bus());
        networkEvents = new NetworkEvents(getApplicationContext(), busWrapper).enableInternetCheck();
    }


    /**
     * Sorts the caller's list in place by sort order, then copies out only the selected entries
     * and renumbers each one except My Videos to its index in the whole sorted list plus one.
     * Example: sorted [My Videos 0 selected, Music 3 unselected, Sports 5 selected] gives My
     * Videos 0 and Sports 3, because Sports sits at index 2. The renumbered list then goes to the
     * home fragment.
     */
    private void prepareSelectedCategories(ArrayList<Category> selectedCategories) {
        ArrayList<Category> categories = new ArrayList<>();
        Collections.sort(selectedCategories, getSortOrder());
        for (int j = 0; j < selectedCategories.size(); j++) {
            Category category = selectedCategories.get(j);
            if (category.isSelected() == 1) {
                // My Videos keeps its own order, which prepareCategory sets to 0, so it stays
                // first.
                if (!category.getName().equals(Categories.MY_VIDEOS.getValue())) {
                    category.setSortOrder(j + 1);
                }
                categories.add(category);
            }
        }
        transactionToHome(categories);
    }

    /**
     * Called on each connectivity event with internet. The homeFragment check means the work runs
     * until a home list exists; when no category is selected yet, the home list comes instead from
     * onCategorySelected after the user confirms the picker.
     */
    public void loadDataWithNetworkAvailability() {
        if (homeFragment == null) {
            getCountryCode();
            initDLNASDK();
            getCountryCode();
            if (totalSelectedCategories != 0) {
                prepareSelectedCategories(tempCategories);
            }
        }
    }

    /**
     * Sort orders are compared as numbers, so 2 sorts before 10.
     */
    public Comparator<Category> getSortOrder() {
        Comparator<Category> comp = new Comparator<Category>() {
            @Override
            public int compare(Category s1, Category s2) {
                // Integer.compare cannot overflow as a subtraction could, and since
                // Collections.sort is stable, entries with equal orders keep their database order.
                return Integer.compare(s1.getSortOrder(), s2.getSortOrder());
            }
        };
        return comp;
    }


    /**
     * Shows the control bar only when VideoPlayerManager has both a playing id and a selected
     * renderer. Next is always off at the last playlist index and Previous always off at index 0,
     * whatever the flag; the flag governs the rest. Example: a playlist of 5 at position 4
     * disables Next, and at 0 disables Previous. Passing false greys the controls while a URL is
     * being fetched.
     */
    public void setTvPlayerControlsContainerVisibility(boolean enableControls) {
        if (VideoPlayerManager.getCurrentlyPlayingId() == null || VideoPlayerManager.getSelectedRenderer() == null) {
            player_controller_container.setVisibility(View.GONE);
        } else {
            player_controller_container.setVisibility(View.VISIBLE);
            if (VideoCastApplication.getCurrentPlaylistPosition() == (VideoCastApplication.getPlaylistVideos().size() - 1)) {
                btnPlayNext.setEnabled(false);
            } else {
                btnPlayNext.setEnabled(enableControls);
            }
            if (VideoCastApplication.getCurrentPlaylistPosition() == 0) {
                btnPlayPrevious.setEnabled(false);
            } else {
                btnPlayPrevious.setEnabled(enableControls);
            }
            player_control_play_pause_button.setEnabled(enableControls);
            seekBar.setEnabled(enableControls);
            currentDuration.setEnabled(enableControls);
            totalDuration.setEnabled(enableControls);
            stop_btn.setEnabled(enableControls);
        }
    }

    /**
     * The selected state stands for "playing": tvPlayerControlsItemClicked reads it to choose
     * between pause and resume.
     */
    public void setPlayPauseButtonSelection(boolean select) {
        player_control_play_pause_button.setSelected(select);
    }

    /**
     * Binds the control bar and retry views; it must run before any method that reads these
     * fields, and it creates the first handler used by the seek listener.
     */
    private void initTvPlayerControls() {
        player_controller_container = (LinearLayout) findViewById(R.id.player_controller_container);
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        retryContainer = (RelativeLayout) findViewById(R.id.retry_container);
        retryButton = (Button) findViewById(R.id.retry_button);
        player_control_play_pause_button = (ImageView) findViewById(R.id.player_control_play_pause_button);
        stop_btn = (ImageView) findViewById(R.id.stop_btn);
        btnPlayNext = (ImageView) findViewById(R.id.image_play_next);
        btnPlayPrevious = (ImageView) findViewById(R.id.image_play_previous);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        currentDuration = (TextView) findViewById(R.id.current_duration);
        totalDuration = (TextView) findViewById(R.id.total_duration);
        seekBar.setOnSeekBarChangeListener(onSeekListener);
        handler = new Handler();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the internet check on again makes the library report connectivity
                // afresh, so onEvent can hide the retry screen once the network is back.
                if (networkEvents != null)
                    networkEvents.enableInternetCheck();
            }
        });

        // A click listener makes the bar clickable, so taps on its empty space are consumed
        // instead of reaching the list underneath.
        player_controller_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ignore this clicks
            }
        });
    }

    /**
     * The seek bar works in whole seconds: setMax takes the duration in seconds and
     * onCurrentProgress receives the position divided by 1000.
     */
    private SeekBar.OnSeekBarChangeListener onSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for both user drags and programmatic updates, so the label always matches the
            // thumb.
            currentDuration.setText(TimeUtilities.getFormattedDuration(progress));
            onSeekBarProgress = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //ignore all progress updates while the item is touched.
            lockSeekbar = true;
        }

        // Keeps the lock for 2000 ms after release, so position polls still carrying the pre-seek
        // time cannot snap the thumb back before the renderer reports the new spot. Only TV
        // playback is sent a seek.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            lockSeekbar = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockSeekbar = false;
                    onSeekBarProgress = false;
                }
            }, 2000);
            if (isPlayingOnTv) {
                int progress = seekBar.getProgress();
                // A release at the very end seeks 2 seconds short of it; with a max of 300,
                // progress 300 becomes a seek to 298.
                if (progress >= (seekBar.getMax())) {
                    progress = progress - 2;
                }
                VideoPlayerManager.seek(progress);
            }
        }
    };


    /**
     * Wires the drawer toggle to the toolbar and routes every drawer choice through
     * updatePosition.
     */
    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        // set the navigation icons shortly after syncState
        navDrawerRunnable.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupNavigationIcons(navigationView);
            }
        }, 700);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Only items in group1 take a checked state, and the previous one is unchecked by
                // hand; other items are still recorded as previousMenuItem.
                if (menuItem.getGroupId() == R.id.group1) {
                    if (previousMenuItem != null)
                        previousMenuItem.setChecked(false);
                    menuItem.setChecked(true);
                }
                updatePosition(menuItem);
                return true;
            }
        });
    }

    /**
     * Maps each drawer item to its action and then closes the drawer. The troubleshoot, about and
     * login actions run 350 ms after the drawer starts closing, through their own Handler, not
     * straight away.
     */
    private void updatePosition(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                // Home is the bottom of the container and is not on the back stack, so popping one
                // entry removes whatever was stacked above it, such as the picker or a video list.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStackImmediate();
                }
                break;

            case R.id.nav_feedback:
                // The recipient URI and subject both come from string resources, and ACTION_VIEW
                // leaves the choice of app to the system.
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getResources().getString(R.string.feedback_mail_id));
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_mail_subject));
                feedbackIntent.setData(data);
                startActivity(feedbackIntent);
                break;

            case R.id.nav_trouble_shoot:
                mDrawerLayout.closeDrawers();
                Handler troubleshootHandler = new Handler();
                troubleshootHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The exception is caught and printed, so a failure to open the page
                            // does not crash the drawer action.
                            Intent troubleshootIntent = new Intent(MainActivity.this, WebViewActivity.class);
                            troubleshootIntent.setAction(Intent.ACTION_SEND);
                            troubleshootIntent.putExtra("url", "http://www.appmaker.example/tunecast/");
                            startActivity(troubleshootIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 350);

                break;
            // Opens a new picker filled from the database rather than from the built-in defaults,
            // so it shows the stored selection; it goes on the back stack so onBackPressed can pop
            // it back to home.
            case R.id.nav_category:
                FragmentManager fm = getFragmentManager();
                categoryFragment = new CategoryFragment();
                categoryFragment.setCategorySelectedListener(this);
                Bundle bundle = new Bundle();
                if (tempCategories.size() > 0) {
                    tempCategories.clear();
                }
                categories = databaseHelper.getCategoriesFromDatabase();
                bundle.putParcelableArrayList("Categories", categories);
                categoryFragment.setArguments(bundle);
                fm.beginTransaction().add(R.id.container, categoryFragment).addToBackStack("CategoryFragment").commit();
                break;

            case R.id.nav_share_this_app:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Builds a store link from this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.nav_rate:
                mDrawerLayout.closeDrawers();
                Appirater.rateApp(this);
                break;
            case R.id.nav_about:
                mDrawerLayout.closeDrawers();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                }, 350);
                break;
            case R.id.nav_help:
                mDrawerLayout.closeDrawers();
                introScreens();
                break;
            // Toggles sign-in: signed in means sign out of FirebaseAuth, clear the stored flag and
            // retitle the item; signed out opens LoginActivity for a result, and onActivityResult
            // retitles on success.
            case R.id.nav_login:
                mDrawerLayout.closeDrawers();
                Handler loginHandler = new Handler();
                loginHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (preferenceManager != null)
                            if (preferenceManager.isSignedIn()) {
                                FirebaseAuth.getInstance().signOut();
                                preferenceManager.setSignedIn(false);
                                navigationView.getMenu().findItem(R.id.nav_login).setTitle(preferenceManager != null && preferenceManager.isSignedIn() ? getResources().getString(R.string.sign_out) : getResources().getString(R.string.login));
                            } else {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intent.putExtra("FROM_MAIN_PAGE", true);
                                startActivityForResult(intent, LoginActivity.RC_SIGN_IN_FROM_MAIN_PAGE);
                            }
                    }
                }, 350);
                break;
            default:
                break;
        }
        previousMenuItem = menuItem;
        mDrawerLayout.closeDrawers(); // we should close the drawer after selecting any option (e.g clicking on any option).
    }

    /**
     * Retitles the login item only when LoginActivity returns RESULT_OK for the main-page request
     * code; any exception while doing so is printed rather than thrown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == LoginActivity.RC_SIGN_IN_FROM_MAIN_PAGE) {
                if (resultCode == RESULT_OK) {
                    navigationView.getMenu().findItem(R.id.nav_login).setTitle(preferenceManager != null && preferenceManager.isSignedIn() ? getResources().getString(R.string.sign_out) : getResources().getString(R.string.login));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void introScreens() {
        Intent intent = new Intent(this, IntroActivity.class);
        // The flag rides along as an intent extra.
        intent.putExtra("didloadmainactivity", true); // tell the intro activity it was opened from the main activity.
        startActivity(intent);

    }

    /**
     * Besides the icons, sets the login item's title from the stored sign-in state, so the drawer
     * shows Sign out or Login to match.
     */
    private void setupNavigationIcons(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_category).setIcon(R.drawable.categories_icn);
        navigationView.getMenu().findItem(R.id.nav_help).setIcon(R.drawable.help_circle);
        navigationView.getMenu().findItem(R.id.nav_rate).setIcon(R.drawable.rate_icon);
        navigationView.getMenu().findItem(R.id.nav_trouble_shoot).setIcon(R.drawable.ic_tv_music);
        navigationView.getMenu().findItem(R.id.nav_feedback).setIcon(R.drawable.feedback);
        navigationView.getMenu().findItem(R.id.nav_login).setIcon(R.drawable.login_bttn);
        navigationView.getMenu().findItem(R.id.nav_login).setTitle(preferenceManager != null && preferenceManager.isSignedIn() ? getResources().getString(R.string.sign_out) : getResources().getString(R.string.login));
        navigationView.getMenu().findItem(R.id.nav_share_this_app).setIcon(R.drawable.share);
        navigationView.getMenu().findItem(R.id.nav_about).setIcon(R.drawable.information);
        navigationView.getMenu().findItem(R.id.nav_home).setIcon(R.drawable.home);
    }

    /**
     * Starts DLNA discovery; renderer updates come back through mDlnaListener. An exception here
     * is caught and logged.
     */
    private void initDLNASDK() {
        try {
            Log.d(TAG, "initialising sdkkk... BEGIN");
            DLNAController.initialize(this, "");
            DLNAController.setDlnaListener(mDlnaListener);
            Log.d(TAG, "initialising sdkkk...");
        } catch (Exception e) {
            Log.e(TAG, "DLNA SDK initialisation failed", e);
        }
    }


    /**
     * Unregistering here pairs with the registration in onResume, so connectivity events reach
     * onEvent only while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        busWrapper.unregister(this);
        networkEvents.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        busWrapper.register(this);
        networkEvents.register();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the volume keys step the selected TV's volume; with no TV they change the phone's own
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && VideoPlayerManager.increaseVolume())
            return true;
        // Returning true consumes the key, so the system volume does not change as well when the
        // manager handles it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && VideoPlayerManager.decreaseVolume())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While the picker is the visible fragment, the main menu group is hidden and Done shows only
     * once the picker reports a selection. Anywhere else the main group shows, Done is hidden and
     * the drawer marks Home as checked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (menu != null) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (categoryFragment != null && fragment instanceof CategoryFragment) {
                menu.setGroupVisible(R.id.main_menu, false);
                menu.setGroupVisible(R.id.done_menu, categoryFragment.isAnyCategorySelected());
            } else {
                menu.setGroupVisible(R.id.main_menu, true);
                menu.setGroupVisible(R.id.done_menu, false);
                if (navigationView != null) {
                    navigationView.getMenu().findItem(R.id.nav_category).setChecked(false);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                }
            }
        }
        return true;
    }

    /**
     * Re-run after each invalidateOptionsMenu, such as the one that follows a renderer list
     * update, so the cast icon shows whether a renderer is selected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem castItem = menu.findItem(R.id.action_cast);
        Renderer renderer = VideoPlayerManager.getSelectedRenderer();
        castItem.setIcon(renderer != null ? R.drawable.ic_cast_connected : R.drawable.ic_cast_white_48dp);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the base implementation directly, so this toolbar path skips the
                // fragment-specific handling in this class's onBackPressed.
                super.onBackPressed();
                break;
            case R.id.action_done:
                // Done runs in this order: tell the picker to clear, refresh the menu, mark Home
                // in the drawer, build the home list from the picker's selected categories and
                // store them, then pop the picker off the stack.
                if (categoryFragment != null) {
                    categoryFragment.clearCategorySelected();
                    invalidateOptionsMenu();
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_category).setChecked(false);
                        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    }
                    onCategorySelected(categoryFragment.getSelectedCategories());
                    getFragmentManager().popBackStackImmediate();
                }
                break;
            case R.id.action_cast:
                // Opens the device chooser, styled as a bottom sheet, that the application class
                // provides.
                mApp.showDeviceSelection(this, R.style.BottomSheet);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Receives renderer discovery and playback-end events from the DLNA SDK once initDLNASDK has
     * registered it.
     */
    private DLNAListener mDlnaListener = new DLNAListener() {
        @Override
        public void onRendererListUpdate(final ArrayList<Renderer> renderersList) {
            Log.d("MusicService", "onRendererListUpdate");
            try {
                final Application application = getApplication();
                // The device list and menu are touched only on the UI thread; renderersList is
                // captured as final for the posted runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoCastApplication) application).setDevices(renderersList);
                        invalidateOptionsMenu();
                    }
                });

                for (Renderer r : renderersList) {
                    Log.e(TAG, "renders added :" + r.friendlyName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackCompleted(String deviceId) {
            super.onPlaybackCompleted(deviceId);
            Log.e(TAG, "playback finished");
            if ((VideoCastApplication.getCurrentPlaylistPosition() + 1) < VideoCastApplication.getPlaylistVideos().size() && !mApp.isClickOnSliderItem) {
                VideoCastApplication.setCurrentPlaylistPosition(VideoCastApplication.getCurrentPlaylistPosition() + 1);
                fetchPlayableUrls(VideoCastApplication.getPlaylistVideos().get(VideoCastApplication.getCurrentPlaylistPosition()));
            } else {
                // playlist ended.
                stopTVPlayback();
            }
        }
    };


    /**
     * Gives the sub-category its parent's name and passes a new one-entry map of its source to its
     * id to both the category and VideoCastApplication. A category that gets several
     * sub-categories still appears in categoryList only once, because contains finds the same
     * instance after the first call.
     */
    private void addSubCategories(Category category, SubCategory subCategory) {
        subCategory.setName(category.getName()); //sub category name is the same as category name
        HashMap<Source, String> sourceId = new HashMap<>();
        sourceId.put(subCategory.getSource(), subCategory.getCategoryID());
        category.setSourceId(sourceId);
        VideoCastApplication.setSourceId(sourceId);
        category.addSubCategory(subCategory);
        if (!categoryList.contains(category)) {
            categoryList.add(category);
        }
    }

    /**
     * Builds the built-in category set; the call order fixes the order of categoryList. My Videos
     * alone is given sort order 0 and marked selected, and it uses the LOCAL source. Each other
     * category gets one sub-category per source, each with that source's own id string.
     */
    private void prepareCategory() {
        myVideos = new Category("My Videos", "localdevice");
        myVideos.setSortOrder(0);
        myVideos.setSelected(1);
        SubCategory category = new SubCategory();
        category.setCategoryID("100");
        category.setSource(Source.LOCAL);
        addSubCategories(myVideos, category);

        animationCategory = new Category("Animation", "animation");
        SubCategory animationYoutube = new SubCategory();
        animationYoutube.setCategoryID("2");
        animationYoutube.setSource(Source.YOUTUBE);
        addSubCategories(animationCategory, animationYoutube);

        SubCategory animationVimeo = new SubCategory();
        animationVimeo.setCategoryID("animation");
        animationVimeo.setSource(Source.VIMEO);
        addSubCategories(animationCategory, animationVimeo);

        autosCategory = new Category("Autos & Vehicles", "autos_vehicles");
        SubCategory autosYoutube = new SubCategory();
        autosYoutube.setCategoryID("31");
        autosYoutube.setSource(Source.YOUTUBE);
        addSubCategories(autosCategory, autosYoutube);

        SubCategory autosDailyMotion = new SubCategory();
        autosDailyMotion.setCategoryID("auto");
        autosDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(autosCategory, autosDailyMotion);

        musicCategory = new Category("Music", "music");
        SubCategory musicYoutube = new SubCategory();
        musicYoutube.setCategoryID("10");
        musicYoutube.setSource(Source.YOUTUBE);
        addSubCategories(musicCategory, musicYoutube);

        SubCategory musicVimeo = new SubCategory();
        musicVimeo.setCategoryID("music");
        musicVimeo.setSource(Source.VIMEO);
        addSubCategories(musicCategory, musicVimeo);

        SubCategory musicDailyMotion = new SubCategory();
        musicDailyMotion.setCategoryID("music");
        musicDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(musicCategory, musicDailyMotion);

        animalsCategory = new Category("Pets & Animals", "pets_animals");
        SubCategory animalsYoutube = new SubCategory();
        animalsYoutube.setCategoryID("15");
        animalsYoutube.setSource(Source.YOUTUBE);
        addSubCategories(animalsCategory, animalsYoutube);

        SubCategory animalsDailyMotion = new SubCategory();
        animalsDailyMotion.setCategoryID("animals");
        animalsDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(animalsCategory, animalsDailyMotion);

        sportsCategory = new Category("Sports", "sports");
        SubCategory sportsYoutube = new SubCategory();
        sportsYoutube.setCategoryID("17");
        sportsYoutube.setSource(Source.YOUTUBE);
        addSubCategories(sportsCategory, sportsYoutube);

        SubCategory sportsVimeo = new SubCategory();
        sportsVimeo.setCategoryID("sports");
        sportsVimeo.setSource(Source.VIMEO);
        addSubCategories(sportsCategory, sportsVimeo);

        SubCategory sportsMotion = new SubCategory();
        sportsMotion.setCategoryID("sport");
        sportsMotion.setSource(Source.DAILYMOTION);
        addSubCategories(sportsCategory, sportsMotion);

        gamingCategory = new Category("Gaming", "games");
        SubCategory gamingYoutube = new SubCategory();
        gamingYoutube.setCategoryID("20");
        gamingYoutube.setSource(Source.YOUTUBE);
        addSubCategories(gamingCategory, gamingYoutube);

        SubCategory gamingDailyMotion = new SubCategory();
        gamingDailyMotion.setCategoryID("videogames");
        gamingDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(gamingCategory, gamingDailyMotion);

        comedyCategory = new Category("Comedy", "comedy");
        SubCategory comedyYoutube = new SubCategory();
        comedyYoutube.setCategoryID("23");
        comedyYoutube.setSource(Source.YOUTUBE);
        addSubCategories(comedyCategory, comedyYoutube);

        SubCategory comedyVimeo = new SubCategory();
        comedyVimeo.setCategoryID("comedy");
        comedyVimeo.setSource(Source.VIMEO);
        addSubCategories(comedyCategory, comedyVimeo);

        SubCategory comedyDailyMotion = new SubCategory();
        comedyDailyMotion.setCategoryID("fun");
        comedyDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(comedyCategory, comedyDailyMotion);

        moviesCategory = new Category("Movies", "movies");
        SubCategory moviesYoutube = new SubCategory();
        moviesYoutube.setCategoryID("30");
        moviesYoutube.setSource(Source.YOUTUBE);
        addSubCategories(moviesCategory, moviesYoutube);

        SubCategory moviesDailyMotion = new SubCategory();
        moviesDailyMotion.setCategoryID("shortfilms");
        moviesDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(moviesCategory, moviesDailyMotion);

        educationCategory = new Category("Education", "education");
        SubCategory educationYoutube = new SubCategory();
        educationYoutube.setCategoryID("27");
        educationYoutube.setSource(Source.YOUTUBE);
        addSubCategories(educationCategory, educationYoutube);

        SubCategory educationDailyMotion = new SubCategory();
        educationDailyMotion.setCategoryID("school");
        educationDailyMotion.setSource(Source.DAILYMOTION);
        addSubCategories(educationCategory, educationDailyMotion);

        trailersCategory = new Category("Trailers", "trailers");
        SubCategory trailersYuoTube = new SubCategory();
        trailersYuoTube.setCategoryID("44");
        trailersYuoTube.setSource(Source.YOUTUBE);
        addSubCategories(trailersCategory, trailersYuoTube);

        foodCategory = new Category("Food", "food");
        SubCategory foodYoutube = new SubCategory();
        foodYoutube.setCategoryID("101");
        foodYoutube.setSource(Source.YOUTUBE);
        addSubCategories(foodCategory, foodYoutube); // add to category

        SubCategory foodVimeo = new SubCategory();
        foodVimeo.setCategoryID("food");
        foodVimeo.setSource(Source.VIMEO);
        addSubCategories(foodCategory, foodVimeo); // add to category

        fashionCategory = new Category("Fashion", "fashion");
        SubCategory fashionYoutube = new SubCategory();
        fashionYoutube.setCategoryID("102");
        fashionYoutube.setSource(Source.YOUTUBE);
        addSubCategories(fashionCategory, fashionYoutube); // add to category

        SubCategory fashionVimeo = new SubCategory();
        fashionVimeo.setCategoryID("fashion");
        fashionVimeo.setSource(Source.VIMEO);
        addSubCategories(fashionCategory, fashionVimeo); // add to category

    }

    /*******
     * write into category table in local database
     ***/

    public void saveInDb() {
        databaseHelper.writeToCategoryTable(categoryList);
    }

    /**
     * The first call adds the home fragment without a back stack entry, so it stays at the bottom
     * of the container and back presses can only pop fragments above it. Later calls just hand the
     * new selection to the existing fragment.
     */
    private void transactionToHome(ArrayList<Category> selectedCategories) {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            FragmentManager fm = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("Categories", selectedCategories);
            homeFragment.setRecycleViewOnItemClickListener(this);
            homeFragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.container, homeFragment).commit();
        } else {
            homeFragment.setSelectedCategories(selectedCategories);
        }
    }

    @Override
    public void onCategorySelected(ArrayList<Category> selectedCategories) {
        prepareSelectedCategories(selectedCategories);
        databaseHelper.updateCategoryTable(selectedCategories);
    }

    @Override
    public void onCategoryFetchCompleted(ArrayList<Category> categories) {
    }


    @Override
    public void onMoreClick(Category category) {
        videoFragment = new VideoFragment();
        FragmentManager fm = getFragmentManager();
        ArrayList<Video> Categoryvideos = new ArrayList<>();
        for (Video video : category.getVideoList()) {
            Categoryvideos.add(video);
        }

        VideoCastApplication.setVideos(Categoryvideos);
        Bundle bundle = new Bundle();
        bundle.putString("CategoryName", category.getName());
        bundle.putParcelable("Category", category);
        videoFragment.setArguments(bundle);
        fm.beginTransaction().add(R.id.container, videoFragment).addToBackStack("videoFragment").commit();
        setToolBarTitle(category.getName());
        enableViews(true);
    }

    int previousIndex = -1; //initial previous index should be negative for first child item check (-1 indicating no index item)

    @Override
    public void onExpandableChildItemClick(ArrayList<Video> videos, int index, int position) {

        mHandler = null;
        handler = null;
        // A video started from the slider pauses that slider; a tap in the list resumes it and
        // clears the slider flag.
        if (homeFragment != null && mApp.isClickOnSliderItem) {
            homeFragment.resumeSlider();
            mApp.isClickOnSliderItem = false;
        }
        VideoCastApplication.setPlaylistVideos(videos);
        VideoCastApplication.setCurrentPlaylistPosition(position);

        if (homeFragment != null) {
            homeFragment.getCategorywiseGroupAdapter().setPreviousCategoryIndex(previousIndex);
            homeFragment.getCategorywiseGroupAdapter().setCurrentCategoryIndex(index);
            homeFragment.getCategorywiseGroupAdapter().notifyChildAdapter();
            previousIndex = index;
        }
        totalDuration.setText("");
        currentDuration.setText("");
        seekBar.setProgress(0);
        fetchPlayableUrls(videos.get(position));
    }

    @Override
    public void onVideoItemClick(Video video) {
    }

    /**
     * The video waiting to be fetched, shared between fetchPlayableUrls(Video) and the no-argument
     * version that runs after an ad closes or fails.
     */
    Video video = null;

    /**
     * Stores the video first, because when an ad is shown the fetch waits for
     * onInterstitialAdClosed or onInterstitialAdLoadingError, and both read this field.
     */
    public void fetchPlayableUrls(Video video) {
        this.video = video;
        if (!showInterstitialAd()) {
            fetchPlayableUrls();
        }
    }

    @Override
    public void onInterstitialAdClosed() {
        fetchPlayableUrls();
    }

    @Override
    public void onInterstitialAdLoadingError() {
        fetchPlayableUrls();
    }

    private boolean showInterstitialAd() { // show the interstitial ad once the countdown reaches zero.
        boolean isInterstitialAdShown = false;
        if (countToShowInterstitialAd == 0) {
            // The countdown is reloaded from remote config before the ad shows, so the next gap is
            // the configured value instead of the starting 3.
            initInterstitialAdInterval();
            InterstitialAdHelper.getInstance().showInterstitial();
            isInterstitialAdShown = true;
        } else {
            countToShowInterstitialAd--;
        }
        return isInterstitialAdShown;
    }

    /**
     * Marks the video as being fetched so both adapters can redraw it, and greys the control bar.
     * A video with no playable URL goes to a FetchPlayableUrl task, which later calls
     * onFetchCompleted; one that already has a URL calls onFetchCompleted at once.
     */
    public void fetchPlayableUrls() {
        VideoPlayerManager.setCurrentlyUrlFetchingId(video.getId());
        if (videoFragment != null && videoFragment.getVideoListAdapter() != null)
            videoFragment.getVideoListAdapter().notifyDataSetChanged();

        if (homeFragment != null && homeFragment.getCategorywiseGroupAdapter() != null)
            homeFragment.getCategorywiseGroupAdapter().notifyChildAdapter();


        setTvPlayerControlsContainerVisibility(false);
        Log.e("FetchPlayableUrls", "playlist_size:" + VideoCastApplication.getPlaylistVideos().size() + "playlist_position:" + VideoCastApplication.getCurrentPlaylistPosition());
        if (TextUtils.isEmpty(video.getPlayableUrl())) {  // no playbackurl
            Log.e("hasplaybackurl", "no:" + video.getPlayableUrl());
            fetchPlayableUrl = new FetchPlayableUrl(this, video);
            fetchPlayableUrl.setVideoItemClickListener(this);
            fetchPlayableUrl.execute();
        } else { // has playbackurl

            Log.e("hasplaybackurl", "yes:" + video.getPlayableUrl());
            onFetchCompleted(video);

        }
    }

    @Override
    public void onFetchCompleted(Video video) {
        // Clears the fetching id before the adapters refresh, so neither redraws the video as
        // still loading.
        hideProgressDialog();
        VideoPlayerManager.setCurrentlyUrlFetchingId(null);

        if (mApp.isClickOnSliderItem && homeFragment != null) {
            homeFragment.showSliderOverLay();
        }
        if (homeFragment != null && homeFragment.getCategorywiseGroupAdapter() != null) {
            homeFragment.getCategorywiseGroupAdapter().notifyChildAdapter();
        }

        if (videoFragment != null && videoFragment.getVideoListAdapter() != null) {
            videoFragment.getVideoListAdapter().notifyDataSetChanged();
        }

        // playVideo runs whether or not a renderer is selected; the branch below only sets up the
        // TV controls and polling.
        VideoPlayerManager.playVideo(this, video);
        if (VideoPlayerManager.getSelectedRenderer() != null) {
            setPlayPauseButtonSelection(true);

            // A video still without a URL is skipped with a message, moving on to the next
            // playlist entry through onNext.
            if (TextUtils.isEmpty(video.getPlayableUrl())) {
                Toast.makeText(this, "This video can't be played", Toast.LENGTH_SHORT).show();
                onNext();
                return;
            }
            isPlayingOnTv = true;
            handler = new Handler();
            mHandler = new Handler();
            // Running the runnable once reads the position at once and schedules the next read
            // 1000 ms later on the new mHandler.
            mRunnable.run();
            if (TextUtils.isEmpty(video.getDuration()) && video.getSource() == Source.LOCAL) {
                // The local duration comes back in milliseconds and is stored in seconds; 245000
                // becomes "245".
                long duration = CommonUtils.getLocalVideoDuration(this, video.getPlayableUrl()) / 1000;
                video.setDuration(String.valueOf(duration));
            }
            if (!TextUtils.isEmpty(video.getDuration())) {
                totalDuration.setText(TimeUtilities.getFormattedDuration(Integer.parseInt(video.getDuration())));
                int convertedDp = CommonUtils.convertDipToPixels(this, 8);/* seekbar thumb offset of 8dp */
                seekBar.setThumbOffset(convertedDp);
                // The duration string is parsed as whole seconds, so a duration of "245" gives the
                // bar a max of 245, matching the seconds fed in by onCurrentProgress.
                seekBar.setMax(Integer.parseInt(video.getDuration()));
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (currentDuration != null) {
                currentDuration.setText(TimeUtilities.getFormattedDuration(0));
            }
        } else {
            // Without a renderer there is nothing to poll, so the TV flag and both handlers are
            // cleared.
            isPlayingOnTv = false;
            mHandler = null;
            handler = null;
        }
        setTvPlayerControlsContainerVisibility(true);
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof VideoFragment) {
            super.onBackPressed();
            enableViews(false);
            if (homeFragment != null && homeFragment.getCategorywiseGroupAdapter() != null) {
                homeFragment.getCategorywiseGroupAdapter().notifyChildAdapter();
            }
            setToolBarTitle(getResources().getString(R.string.app_name));
        } else if (fragment instanceof CategoryFragment && homeFragment != null) {
            // The picker opened from the drawer goes back to home, whose menu shows again.
            getFragmentManager().popBackStackImmediate();
            invalidateOptionsMenu();
        } else if (fragment instanceof HomeFragment || fragment instanceof CategoryFragment) {
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    private void setToolBarTitle(String title) {
        toolbar.setTitle(title);
    }

    /*
    player_controls
     */
    public void stopTVPlayback() {
        // Resets the shared playback state: stops the renderer, clears the playing video, sets the
        // playlist position to -1, clears the handlers so polling stops, and then refreshes the
        // list or resumes the slider, depending on where the video was started.
        VideoPlayerManager.stop();
        VideoPlayerManager.setCurrentlyPlaying(null);
        setTvPlayerControlsContainerVisibility(true);
        VideoCastApplication.setCurrentPlaylistPosition(-1);
        mHandler = null;
        handler = null;
        isPlayingOnTv = false;
        if (videoFragment != null) {
            videoFragment.getVideoListAdapter().notifyDataSetChanged();
        }
        if (homeFragment != null) {
            if (!mApp.isClickOnSliderItem) {
                homeFragment.getCategorywiseGroupAdapter().notifyChildAdapter();
            } else {
                homeFragment.resumeSlider();
                mApp.isClickOnSliderItem = false;
            }
        }
    }


    /**
     * Moves only forward and never wraps; at the last entry it just logs and leaves playback as it
     * is.
     */
    public void onNext() {
        if ((VideoCastApplication.getCurrentPlaylistPosition() + 1) < VideoCastApplication.getPlaylistVideos().size()) {
            VideoCastApplication.setCurrentPlaylistPosition(VideoCastApplication.getCurrentPlaylistPosition() + 1);
            fetchPlayableUrls(VideoCastApplication.getPlaylistVideos().get(VideoCastApplication.getCurrentPlaylistPosition()));
        } else {
            Log.d(TAG, "Reached End of List");
        }
    }

    /**
     * Dispatches control bar taps by view id. Previous stops at index 0 the same way onNext stops
     * at the last index, and each move goes through fetchPlayableUrls(Video), so it also counts
     * toward the interstitial countdown.
     */
    public void tvPlayerControlsItemClicked(View v) {
        switch (v.getId()) {
            case R.id.player_control_play_pause_button:
                if (player_control_play_pause_button.isSelected()) {
                    VideoPlayerManager.pause();
                    player_control_play_pause_button.setSelected(false);
                } else {
                    VideoPlayerManager.resume();
                    player_control_play_pause_button.setSelected(true);
                }
                break;
            case R.id.image_play_previous:
                if (VideoCastApplication.getCurrentPlaylistPosition() > 0) {
                    VideoCastApplication.setCurrentPlaylistPosition(VideoCastApplication.getCurrentPlaylistPosition() - 1);
                    fetchPlayableUrls(VideoCastApplication.getPlaylistVideos().get(VideoCastApplication.getCurrentPlaylistPosition()));
                } else {
                    Log.d(TAG, "Reached Beginning of List");
                }
                break;
            case R.id.image_play_next:
                onNext();
                break;
            case R.id.stop_btn:
                stopTVPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * currentPosition is in seconds. The seek bar ignores it while the lock is held, and the time
     * label ignores it while the user is dragging.
     */
    @Override
    public void onCurrentProgress(int currentPosition) {
        if (seekBar != null && !lockSeekbar) {
            seekBar.setProgress(currentPosition);
        }
        if (currentDuration != null && !onSeekBarProgress) {
            currentDuration.setText(TimeUtilities.getFormattedDuration(currentPosition));
        }
    }

    private Handler mHandler;
    /**
     * Reads the renderer position in milliseconds and converts it to whole seconds; the cast to
     * int comes before the division, so 125400 becomes 125. The loop ends once isPlayingOnTv is
     * false or mHandler is null.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "on run ");
            if (isPlayingOnTv) {
                int recTimePosition = ((int) (DLNAController.getPosition()) / 1000);
                onCurrentProgress(recTimePosition);
                if (mHandler != null)
                    mHandler.postDelayed(this, 1000);
            }

        }

    };

    @Override
    public void onMediaPlaybackEnded() {

    }

    @Override
    public void onMediaUriRedirected(String newUri) {

    }

    @Override
    public void onCurrentUriUpdated(String currentUri) {

    }

    @Override
    public void onTransportStateUpdate() {

    }

    /**
     * Exposes invalidateOptionsMenu to code that holds a reference to this activity, so the cast
     * icon can be redrawn from outside.
     */
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onEvent(ConnectivityChanged event) {
        Log.e(TAG, "event changed::" + event.getConnectivityStatus());
        if (event.getConnectivityStatus() == ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET || event.getConnectivityStatus() == ConnectivityStatus.MOBILE_CONNECTED) {
            loadDataWithNetworkAvailability();
            mainContainer.setVisibility(View.VISIBLE);
            retryContainer.setVisibility(View.GONE);
        } else {
            mainContainer.setVisibility(View.GONE);
            retryContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(WifiSignalStrengthChanged event) {

    }

    /**
     * Cancelling the dialog also cancels the running URL fetch with interruption allowed, so
     * onFetchCompleted should not follow for that video.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.e(TAG, "Progressbar cancelled");
        if (fetchPlayableUrl != null) {
            fetchPlayableUrl.cancel(true);
        }
    }

    /**
     * Keeps enableViews from installing a second toolbar click listener when it is called with
     * true repeatedly.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    /**
     * true locks the drawer closed and swaps the hamburger for an up arrow whose tap runs
     * onBackPressed; false unlocks the drawer, restores the hamburger and removes that listener.
     */
    private void enableViews(boolean enable) {
        int lockMode = enable ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
        mDrawerLayout.setDrawerLockMode(lockMode);
        if (enable) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (!mToolBarNavigationListenerIsRegistered) {
                actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    private void showCategoryFragment() {
        if (categoryFragment == null) {
        }
    }
}
