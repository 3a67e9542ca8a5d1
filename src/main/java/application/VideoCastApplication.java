/*
 * Keeps the app-wide objects made in onCreate (preference store, database helper and remote
 * config) and static lists that any screen can read without an instance. Renderers found by the
 * SDK arrive through setDevices and feed showDeviceSelection. That dialog's click handler calls
 * selectRenderer, which tells VideoPlayerManager and DLNAController of the choice, logs it, and
 * may register the device with the server. The playlist, video and source maps are plain static
 * slots, written by setters and read back by getters, with no checks between the two.
 */
package application;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbeza.dlnasdk.DLNAController;
import com.calbeza.dlnasdk.Renderer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kennyc.bottomsheet.adapters.DeviceSelectionAdapter;
import com.peltemex.utilities.UtilitiesBaseApp;
import com.peltemex.videocast.R;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import menu.CastMenuItem;
import model.Category;
import model.Source;
import model.Video;
import persistance.PreferenceManager;
import player_manager.VideoPlayerManager;
import service_handler.SendJsonDataToServer;

/**
 * The app: its preferences, database, remote config and fonts, the renderers the SDK has found
 * (shown in the device list), and the playlist and caches the screens share.
 */
public class VideoCastApplication extends UtilitiesBaseApp {
    /**
     * Final and public, so the list object is never replaced; callers fill and clear it in place.
     */
    public static final ArrayList<Category> preLoadedCategories = new ArrayList<>();
    /**
     * Replaced as a whole by setDevices rather than changed in place.
     */
    private static ArrayList<Renderer> renderers = new ArrayList<>();
    private static ArrayList<Video> playlistVideos = new ArrayList<>();
    /**
     * Starts at -1, before any caller has set a position.
     */
    private static int currentPlaylistPosition = -1;
    private static ArrayList<Video> videos = new ArrayList<>();
    private static ArrayList<Video> trendingVideos = new ArrayList<>();
    /**
     * Only written here, through setSourceId; nothing in this class reads it.
     */
    private static HashMap<Source, String> sourceId = new HashMap<>();

    /** Set while the video playing came from the home slider rather than a category row. */
    public boolean isClickOnSliderItem = false;

    private PreferenceManager preferenceManager;
    private DatabaseHelper databaseHelper;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Typeface appTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        // These three are null until onCreate has run, so their getters must not be used before
        // then.
        preferenceManager = new PreferenceManager(this);
        databaseHelper = new DatabaseHelper(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        HashMap<String, Object> defaults = new HashMap<>();
        // Remote config answers with this value for interstitial_ad_interval until fetched values
        // are activated.
        defaults.put("interstitial_ad_interval", 3L);
        mFirebaseRemoteConfig.setDefaults(defaults);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    /** The font named by R.string.font_path, read from the assets once. */
    public Typeface getAppTypeface() {
        // Built on the first call only; every later call returns the same Typeface without reading
        // the asset again.
        if (appTypeface == null) {
            appTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_path));
        }
        return appTypeface;
    }

    public Typeface getIntroTypeface() {
        // Returns the same font object as getAppTypeface.
        return getAppTypeface();
    }

    public void setDevices(ArrayList<Renderer> devices) {
        // Copies the caller's list, so changes the caller makes to its own list later do not
        // change the renderers shown.
        renderers = new ArrayList<>(devices);
    }

    public static ArrayList<Renderer> getRenderers() {
        // Returns the live list, so a caller that changes it changes what showDeviceSelection
        // shows.
        return renderers;
    }

    /**
     * Shows the renderers in a bottom sheet, the selected one marked. Choosing one casts to it from
     * then on; choosing the selected one again returns playback to the phone.
     */
    public void showDeviceSelection(final Activity activity, int styleRes) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, styleRes);
        final Renderer selected = VideoPlayerManager.getSelectedRenderer();
        final List<MenuItem> items = new ArrayList<>();
        // Stays -1 when no renderer is selected or the selected one is not in the list, and it is
        // passed to the adapter as is.
        int selectedIndex = -1;
        for (Renderer renderer : renderers) {
            CastMenuItem item = new CastMenuItem(activity, renderer.friendlyName, renderer);
            // Matches by uuid, not by object identity, so a renderer object from a newer discovery
            // still shows as selected.
            item.setSelected(selected != null && selected.uuid.equals(renderer.uuid));
            if (item.isSelected()) {
                selectedIndex = items.size();
            }
            items.add(item);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new DeviceSelectionAdapter(activity, items, false, android.R.style.TextAppearance_Medium, 0,
                Integer.MIN_VALUE, selectedIndex, false));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CastMenuItem item = (CastMenuItem) items.get(position);
                // Tapping the row that is already selected passes null, which turns casting off;
                // any other row becomes the new target.
                selectRenderer(item.isSelected() ? null : item.getRenderer());
                // Makes the activity rebuild its options menu so the menu reflects the new
                // selection.
                activity.invalidateOptionsMenu();
                dialog.dismiss();
            }
        });
        dialog.setContentView(list);
        dialog.show();
    }

    private void selectRenderer(Renderer renderer) {
        // VideoPlayerManager hears of null too, while DLNAController, analytics and registration
        // run only for a real renderer.
        VideoPlayerManager.selectRenderer(renderer);
        if (renderer == null) {
            return;
        }
        DLNAController.selectRenderer(renderer);
        track().LogEventTV(renderer.modelName, renderer.manufacturer);
        // Registers only when a user id is stored and the uuid is not yet in the database; an
        // unknown device with an empty user id is selected but not sent.
        if (!preferenceManager.getUserId().isEmpty()
                && !databaseHelper.getRegisteredRendererUUIDS().contains(renderer.uuid)) {
            new SendJsonDataToServer(renderer, "device", this).execute();
        }
    }

    public static int getCurrentPlaylistPosition() {
        return currentPlaylistPosition;
    }

    public static void setCurrentPlaylistPosition(int position) {
        currentPlaylistPosition = position;
    }

    public static ArrayList<Video> getPlaylistVideos() {
        return playlistVideos;
    }

    public static void setPlaylistVideos(ArrayList<Video> videoList) {
        // Stores the caller's list itself, unlike setDevices, so later edits to that list show up
        // here.
        playlistVideos = videoList;
    }

    public static void setVideos(ArrayList<Video> videoList) {
        videos = videoList;
    }

    public static ArrayList<Video> getTrendingVideos() {
        return trendingVideos;
    }

    public static void setTrendingVideos(ArrayList<Video> videoList) {
        trendingVideos = videoList;
    }

    public static void setSourceId(HashMap<Source, String> sourceIds) {
        sourceId = sourceIds;
    }
}
