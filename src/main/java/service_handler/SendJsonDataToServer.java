/*
 * Builds a JSON body from a Renderer, FirebaseUser or Account when constructed, POSTs it on a
 * background thread to the registration base URL with the requested service name appended, and
 * then acts on the reply on the main thread. The constructor fills jsonString and keeps the source
 * object in a field. doInBackground reads only jsonString. onPostExecute uses requiredService and
 * whichever source field is non-null to store a user id and Firebase uid in preferences, or to
 * write the renderer to the database. The Context passed in must be the VideoCastApplication,
 * because it is cast to reach the preference manager and the database helper.
 */
package service_handler;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import application.VideoCastApplication;

import com.google.firebase.auth.FirebaseUser;
import com.calbeza.dlnasdk.Renderer;

import constants.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import persistance.PreferenceManager;

public class SendJsonDataToServer extends AsyncTask<String, String, String> {

    /**
     * The constructor sets at most one of user, account and renderer, according to the runtime
     * type of the object it receives. onPostExecute checks user and renderer for null to tell
     * which kind of data was sent.
     */
    private FirebaseUser user;
    private Account account;

    private String TAG = SendJsonDataToServer.class.getName();
    /**
     * Stays empty if the object matches none of the three types or a put throws; doInBackground
     * then posts an empty body.
     */
    private String jsonString = "";
    /**
     * Appended to the base URL to form the endpoint, and compared with "register" and "device" in
     * onPostExecute.
     */
    private String requiredService = "";
    private Context mContext;
    private Renderer renderer;
    private PreferenceManager preferenceManager;

    /**
     * The JSON is built here, on the calling thread, so the device token and user id are read
     * before execute is called.
     */
    public SendJsonDataToServer(Object object, String requiredService, Context mContext){
        this.requiredService = requiredService;
        this.mContext = mContext;
        // Must be assigned before the conversions run, because convertRendererDetailsToJson reads
        // the stored user id through it.
        preferenceManager = ((VideoCastApplication)mContext).getPreferenceManager();
        if (object instanceof Renderer) {
            renderer = (Renderer)object;
            convertRendererDetailsToJson(renderer);
        } else if (object instanceof FirebaseUser) {
            user = (FirebaseUser)object;
            convertUserDetailsToJson(user);
        } else if (object instanceof Account) {
            account = (Account)object;
            convertAccountDetailsToJson(account);
        }

    }

    /**
     * org.json's put with a null value removes the key, so a user without a display name is sent
     * with no "name" field at all.
     */
    private void convertUserDetailsToJson(FirebaseUser user) {
        JSONObject deviceRegistrationData = new JSONObject();
        try{
            deviceRegistrationData.put("email", user.getEmail());
            Log.d("email", String.valueOf(user.getEmail()));
            deviceRegistrationData.put("name", user.getDisplayName());
            deviceRegistrationData.put("dev_token", getDeviceToken());
            deviceRegistrationData.put("dev_type", "Android");
            deviceRegistrationData.put("os", Build.VERSION.RELEASE);
            deviceRegistrationData.put("app_version", "1.0.2");

            if(deviceRegistrationData.length() > 0){
                jsonString = String.valueOf(deviceRegistrationData);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void convertAccountDetailsToJson(Account account) {
        JSONObject deviceRegistrationData = new JSONObject();
        try{
            // The account's name is sent as the email and its type as the name; the remaining keys
            // match the FirebaseUser form.
            deviceRegistrationData.put("email", account.name);
            deviceRegistrationData.put("name", account.type);
            deviceRegistrationData.put("dev_token", getDeviceToken());
            deviceRegistrationData.put("dev_type", "Android");
            deviceRegistrationData.put("os", Build.VERSION.RELEASE);
            deviceRegistrationData.put("app_version", "1.0.2");

            if(deviceRegistrationData.length() > 0){
                jsonString = String.valueOf(deviceRegistrationData);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void convertRendererDetailsToJson(Renderer renderer) {
        JSONObject deviceRegistrationData = new JSONObject();
        try{

            // Needs a numeric user id saved by an earlier register reply. A non-numeric or missing
            // id makes parseInt throw NumberFormatException, which the JSONException catch does
            // not handle, so it escapes the constructor.
            deviceRegistrationData.put("user_id", Integer.parseInt(preferenceManager.getUserId()));
            deviceRegistrationData.put("model", renderer.modelName);
            deviceRegistrationData.put("manufacturer", renderer.manufacturer);
            deviceRegistrationData.put("name", renderer.friendlyName);

            if(deviceRegistrationData.length() > 0){
                jsonString = String.valueOf(deviceRegistrationData);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * params are not used. Returns the response body with a "\n" after each line, or null when the
     * stream is null, the body is empty, or an IOException occurs.
     */
    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(Constants.REGISTER_USER_SERVICE_BASE + requiredService);

            // Create the request, and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            // Closing the writer finishes the request body before getInputStream sends the request
            // and waits for the reply.
            Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            writer.write(jsonString);
            writer.close();

            //Retrieve response
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            if (buffer.length() == 0) {
                return null;
            }

            String jsonResponse = buffer.toString();

            Log.i(TAG, jsonResponse);
            return jsonResponse;


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing stream", e);
                }
            }
        }
    }

    /**
     * Runs on the main thread. It does nothing unless the status is "1". A missing "status" throws
     * JSONException, which is caught. Because getString coerces numbers, {"status":1,"id":42} sent
     * to "register" stores "42" as the user id.
     */
    @Override
    protected void onPostExecute(String result) {
        if(result != null){
            try {
                JSONObject jsonResponse = new JSONObject(result);

                if(jsonResponse.getString("status").equals("1")){
                    if(requiredService.equals("register")){
                        if(jsonResponse.has("id")){
                            String userId = jsonResponse.getString("id");
                            preferenceManager.setUserId(userId);
                            // The Firebase uid is saved only when a FirebaseUser was sent; Account
                            // registrations store just the id.
                            if (user != null) {
                                preferenceManager.setFirebaseUserUuid(user.getUid());
                            }
                        }
                    }else if(requiredService.equals("device")){
                        // The renderer is written to the local table only after the server accepts
                        // it.
                        if(renderer != null){
                            ((VideoCastApplication)mContext).getDatabaseHelper().writeIntoRendererTable(renderer);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads "gcm_device_token" from the default shared preferences and returns an empty string
     * when it is not set.
     */
    private String getDeviceToken(){
        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        Log.e(TAG, "gcm token ::" + sharedPreferences.getString("gcm_device_token", ""));
        return sharedPreferences.getString("gcm_device_token", "");
    }

}
