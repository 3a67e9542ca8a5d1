/*
 * Persists app flags and identifiers in one private SharedPreferences file named by
 * PREFERENCE_NAME. Each setter writes one key and saves it at once, some through the single Editor
 * made in the constructor with commit, others through a fresh Editor with apply, and each getter
 * reads the same key with a fixed default. Registered renderer ids build up in one comma-joined
 * string instead of being replaced.
 */
package persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Preference manager handles the preferences data
 */
public class PreferenceManager {

    /**
     * Name of the SharedPreferences file; changing it points every getter at a different store
     * that starts out empty.
     */
    public static final String PREFERENCE_NAME = "VideoCast";

    /**
     * Key strings; renaming one makes its getter return the default for data saved under the old
     * key.
     */
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String FIREBASE_USER_UUID = "firebase_user_uuid";

    private static final String RENDERER_REGISTRATION = "renderer_registration";
    private static final String USER_REGISTRATION = "user_registration";
    private static final String USER_ID = "user_id";
    private static final String DEVICE_UUID = "device_uuid";
    private static final String IS_INTRO_PAGE_COMPLETED = "is_intro_page_completed";

    private String IS_LOGIN_PAGE_SKIPPED = "is_login_page_skipped";
    private String IS_SIGNEDIN = "is_signedin";

    /**
     * One Editor created in the constructor and reused by every setter that calls commit(), so
     * their edits go through the same buffer.
     */
    private SharedPreferences.Editor sharedPreferenceEditor;
    private SharedPreferences sharedPreference;

    private Context myContext;
    private boolean userRegistrationComplete;

    /**
     * Opens the store in MODE_PRIVATE and creates the shared editor; the context must be non-null
     * or getSharedPreferences cannot be called.
     */
    public PreferenceManager(Context context) {
        myContext = context;
        sharedPreference = myContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferenceEditor = sharedPreference.edit();
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        sharedPreferenceEditor.putBoolean(FIRST_LAUNCH, isFirstLaunch);
        // commit() writes to storage before returning, so the value is saved when this method
        // ends.
        sharedPreferenceEditor.commit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // has been saved.
        return sharedPreference.getBoolean(FIRST_LAUNCH, true);
    }

    public void setUserRegistrationComplete(boolean isUserRegistrationComplete) {
        sharedPreferenceEditor.putBoolean(USER_REGISTRATION, isUserRegistrationComplete);
        sharedPreferenceEditor.commit();
    }

    public boolean isUserRegistrationComplete() {
        return sharedPreference.getBoolean(USER_REGISTRATION, false);
    }

    public void setUserId(String userId) {
        sharedPreferenceEditor.putString(USER_ID, userId);
        sharedPreferenceEditor.commit();
    }

    public String getUserId() {
        // Returns an empty string, not null, when no id has been stored; the other string getters
        // behave the same way.
        return sharedPreference.getString(USER_ID, "");
    }

    /**
     * Appends uuid to the comma-separated list: with "a" stored and uuid "b" the result is "a,b";
     * with nothing stored it is just "b". Passing the same uuid twice stores it twice.
     */
    public void setRegisteredDeviceUUId(String uuid) {
        String deviceIds = getRegisteredDeviceUUId();
        if (!TextUtils.isEmpty(deviceIds)) {
            deviceIds = deviceIds + "," + uuid;
        } else {
            deviceIds = uuid;
        }
        sharedPreferenceEditor.putString(RENDERER_REGISTRATION, deviceIds);
        sharedPreferenceEditor.commit();
    }

    public String getRegisteredDeviceUUId() {
        return sharedPreference.getString(RENDERER_REGISTRATION, "");
    }

    public void setDeviceUUID(String uuid) {
        sharedPreferenceEditor.putString(DEVICE_UUID, uuid);
        sharedPreferenceEditor.commit();
    }

    public String getDeviceUUID() {
        return sharedPreference.getString(DEVICE_UUID, "");
    }

    public void setFirebaseUserUuid(String uuid) {
        sharedPreferenceEditor.putString(FIREBASE_USER_UUID, uuid);
        sharedPreferenceEditor.commit();
    }

    public String getFirebaseUserUuid() {
        return sharedPreference.getString(FIREBASE_USER_UUID, "");
    }

    public void setIntroPageCompleted() {
        // Uses a fresh editor with apply(), which updates the in-memory values at once and writes
        // to disk in the background.
        SharedPreferences.Editor introCompletePreference = sharedPreference.edit();
        introCompletePreference.putBoolean(IS_INTRO_PAGE_COMPLETED, true);
        introCompletePreference.apply();
    }

    public final boolean isIntroPageCompleted() {
        return sharedPreference.getBoolean(IS_INTRO_PAGE_COMPLETED, false);
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public void setLoginPageSkipped() {
        SharedPreferences.Editor introCompletePreference = sharedPreference.edit();
        introCompletePreference.putBoolean(IS_LOGIN_PAGE_SKIPPED, true);
        introCompletePreference.apply();
    }

    public boolean isLoginSkipped() {
        return sharedPreference.getBoolean(IS_LOGIN_PAGE_SKIPPED, false);
    }

    public void setSignedIn(boolean signedIn) {
        SharedPreferences.Editor signedInPreference = sharedPreference.edit();
        signedInPreference.putBoolean(IS_SIGNEDIN, signedIn);
        signedInPreference.apply();
    }

    public boolean isSignedIn() {
        return sharedPreference.getBoolean(IS_SIGNEDIN, false);
    }
}
