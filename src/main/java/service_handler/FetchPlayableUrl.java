/*
 * Turns a Video into a directly playable URL and MIME type, chosen by its source, while a
 * cancellable progress dialog is on screen. For YouTube, doInBackground starts a
 * YouTubeUriExtractor task and a separate duration lookup, and the extractor callback finishes the
 * job. For Dailymotion it scrapes JSON out of the embed page and picks an mp4 stream. For Vimeo it
 * downloads the player config and leaves the stream choice to onPostExecute. Results are written
 * into the shared Video and then handed to the activity's onFetchCompleted. Cancelling the dialog
 * cancels this task and both inner tasks.
 */
package service_handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.peltemex.videocast.MainActivity;
import com.peltemex.videocast.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Source;
import model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FetchPlayableUrl extends AsyncTask<Void, Void, JSONObject> implements DialogInterface.OnCancelListener {
    Video video;
    Activity activity;
    /**
     * Holds the parsed Dailymotion page JSON or the Vimeo config and is returned by
     * doInBackground. It stays null for YouTube, so onPostExecute stops early and the extractor
     * callback reports instead.
     */
    JSONObject jsonResponse;
    Context mContext;
    private ProgressDialog mProgressDialog;
    private String TAG = FetchPlayableUrl.class.getName();
    private YouTubeUriExtractor ytEx;
    private AsyncTask videoDurationAsyncTask;

    public FetchPlayableUrl(Context context, Video video) {
        this.video = video;
        mContext = context;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // Cancelling the dialog by back press or an outside touch routes to onCancel below,
            // which stops all running work.
            mProgressDialog.setOnCancelListener(this);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "onCancelled()");
    }

    @Override
    protected void onCancelled(JSONObject jsonObject) {
        super.onCancelled(jsonObject);
        Log.d(TAG, "onCancelled(jsonObject)" + jsonObject);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // A null result covers YouTube, a Dailymotion video without an embed URL and a Dailymotion
        // page that failed to load or parse.
        if (jsonObject == null || video == null)
            return;
        // YouTube's dialog is dismissed inside onUrisAvailable instead, since that path never
        // reaches here with a result.
        if (video.getSource() == Source.DAILYMOTION || video.getSource() == Source.VIMEO) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
        if (video.getSource() == Source.VIMEO && !isCancelled()) {


            String playableUrl = "";
            String mimeType = "";
            try {
                JSONArray progressive = jsonObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");

                // The last entry whose quality is exactly "720p" wins. If there is none, or the
                // config has no progressive files, empty strings are stored.
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject progressiveObjects = progressive.getJSONObject(i);
                    if (progressiveObjects.getString("quality").equals("720p")) {
                        playableUrl = progressiveObjects.getString("url");
                        mimeType = progressiveObjects.getString("mime");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These are stored even when empty, replacing any URL the Video held before.
            video.setPlayableUrl(playableUrl);
            video.setMimeType(mimeType);

            // The cast in the callback requires that setVideoItemClickListener was given a
            // MainActivity before execution.
            if (activity instanceof MainActivity && !isCancelled()) {
                ((MainActivity) activity).onFetchCompleted(video);
            }
        } else if (video.getSource() == Source.DAILYMOTION && !isCancelled()) {
            ((MainActivity) activity).onFetchCompleted(video);
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Runs on a worker thread. Only the Dailymotion and Vimeo branches set jsonResponse.
        if (video.getSource() == Source.YOUTUBE) {
            fetchPlayableUrlYouTube();
        } else if (video.getSource() == Source.DAILYMOTION) {
            try {
                String embeddedURL = video.getEmbeddedUrl();
                String playableUrl = "";
                String mimeType = "";
                if (TextUtils.isEmpty(embeddedURL)) {
                    // Toasts have to be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
                // Jsoup blocks on the network and throws IOException on failure, caught below,
                // leaving jsonResponse null.
                Document document = Jsoup.connect(embeddedURL).get();
                Elements metaElems = document.select("script");
                // The player data is read from the last script element on the embed page.
                String requiredData = metaElems.get(metaElems.size() - 1).toString();
                // The greedy match runs from the first {"context" to the last } before a
                // semicolon. For example, in var c = {"context":{...},"metadata":{...}}; group 1
                // is the whole object literal.
                String regex = "([{]\"context\".*[}]);";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(requiredData);
                String jsonResponse = null;
                if (matcher.find()) {
                    jsonResponse = matcher.group(1);
                }


                if (jsonResponse != null) {
                    try {
                        JSONArray url;
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        this.jsonResponse = jsonObject; // onPostExecute goes on only with a result
                        JSONObject metadata = jsonObject.getJSONObject("metadata");
                        JSONObject qualities = metadata.getJSONObject("qualities");
                        // Quality is chosen by key: 720, else 480, else 380. If none of the three
                        // exists, getJSONArray throws, and playableUrl stays empty.
                        if (qualities.has("720")) {
                            url = qualities.getJSONArray("720");
                        } else if (qualities.has("480")) {
                            url = qualities.getJSONArray("480");
                        } else
                            url = qualities.getJSONArray("380");
                        // When several entries are video/mp4, the last one's url is kept.
                        for (int i = 0; i < url.length(); i++) {
                            JSONObject urlItems = url.getJSONObject(i);
                            mimeType = urlItems.getString("type");
                            if (mimeType.equals("video/mp4")) {
                                playableUrl = urlItems.getString("url");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Nothing is written when no URL was found or the task was cancelled, so the
                    // Video keeps its earlier values.
                    if (!TextUtils.isEmpty(playableUrl) && !isCancelled()) {
                        video.setPlayableUrl(playableUrl);
                        video.setMimeType(mimeType);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (video.getSource() == Source.VIMEO) {
            // The player config endpoint is keyed only by the video id; its response is parsed in
            // onPostExecute.
            String url = "https://player.vimeo.com/video/" + video.getId() + "/config";
            String response = ServiceHandler.getResponseFor(url);
            // A failed or empty response goes on as a config without files.
            jsonResponse = new JSONObject();
            if (!(TextUtils.isEmpty(response)))
                try {

                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonResponse;
    }

    /**
     * Runs two independent tasks: the duration lookup writes into the Video whenever it finishes,
     * and the extractor resolves the stream and calls back the activity.
     */
    private void fetchPlayableUrlYouTube() {
        getVideoDuration();


        String youtubeLink = "http://youtube.com/watch?v=" + video.getId();

        ytEx = new YouTubeUriExtractor(mContext) {
            @Override
            public void onUrisAvailable(String videoID, String videoTitle, SparseArray<YtFile> ytFiles) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                String playableUrl = "";
                String mimetype = "";
                int iTagLibrary;

                if (ytFiles != null) {
                    // Prefer itag 22 (720p), then 18 (360p), else look for 480p or 360p
                    YtFile ytFile = ytFiles.get(22);
                    if (ytFile == null) {
                        ytFile = ytFiles.get(18);
                        iTagLibrary = 18;
                    } else {
                        iTagLibrary = 22;
                    }
                    // Fallback scan over every available itag. The first 480-pixel entry wins and
                    // stops the loop, while a 360-pixel entry is only kept until a later match
                    // replaces it. For example, heights 240, 360, 480 in that order end with the
                    // 480 one.
                    if (ytFile == null) {
                        for (int i = 0; i < ytFiles.size(); i++) {
                            iTagLibrary = ytFiles.keyAt(i);
                            ytFile = ytFiles.get(iTagLibrary);
                            if (ytFile.getMeta().getHeight() == 480) {
                                playableUrl = ytFiles.get(iTagLibrary).getUrl();
                                mimetype = "video/" + ytFiles.get(iTagLibrary).getMeta().getExt();
                                break;
                            } else if (ytFile.getMeta().getHeight() == 360) {
                                playableUrl = ytFiles.get(iTagLibrary).getUrl();
                                mimetype = "video/" + ytFiles.get(iTagLibrary).getMeta().getExt();
                            }
                        }
                    } else {
                        playableUrl = ytFiles.get(iTagLibrary).getUrl();
                        mimetype = "video/" + ytFiles.get(iTagLibrary).getMeta().getExt();
                    }
                }
                // Cancellation only skips storing the values; the activity callback below runs
                // either way.
                if (!isCancelled()) {

                    video.setPlayableUrl(playableUrl);
                    // An empty MIME type leaves the Video's previous one in place.
                    if (!TextUtils.isEmpty(mimetype))
                        video.setMimeType(mimetype);

                }


                ((MainActivity) activity).onFetchCompleted(video);

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.d(TAG, "onCancelled() YouTubeUriExtractor");
            }


            @Override
            protected void onCancelled(SparseArray<YtFile> ytFiles) {
                super.onCancelled(ytFiles);
                Log.d(TAG, "onCancelled(ytFileSparseArray ) YouTubeUriExtractor");

            }
        };
        // Asks the extractor to also read the DASH manifest, which can add formats to ytFiles.
        ytEx.setParseDashManifest(true);

        ytEx.execute(youtubeLink);
    }

    private void getVideoDuration() {
        videoDurationAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Requests only contentDetails, which carries the ISO 8601 duration read below.
                String url = "https://www.googleapis.com/youtube/v3/videos?id=" + video.getId() + "&part=contentDetails&key=YOUR_YOUTUBE_API_KEY";

                String response = ServiceHandler.getResponseFor(url);
                JSONObject jsonObject = null;
                String duration = "";
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // If several items come back, the last one's duration is kept; with no
                        // items it stays empty and becomes 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            duration = jsonArray.getJSONObject(i).getJSONObject("contentDetails").getString("duration");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Milliseconds are narrowed to int and then divided to whole seconds. For example,
                // PT4M13S gives 253000 ms and stores "253".
                int duration_in_millis = (int) getDuration(duration);
                duration_in_millis = duration_in_millis / 1000;
                video.setDuration(String.valueOf(duration_in_millis));
                return null;
            }
        }.execute();

    }

    // Converts an ISO 8601 duration such as "PT1H2M3S" to milliseconds
    private long getDuration(String actualDuration) {
        // The PT prefix is dropped, then H, M and S are looked up in that order, each consumed
        // part cut off the front. For example, PT1H2M3S gives 3600000 + 120000 + 3000 = 3723000.
        // Strings of two characters or fewer return 0.
        long millis = 0;
        if (actualDuration.length() > 2) {
            actualDuration = actualDuration.substring(2);
            Object[][] units = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
            for (Object[] duration : units) {
                int index = actualDuration.indexOf((String) duration[0]);
                if (index != -1) {
                    String value = actualDuration.substring(0, index);
                    millis += Integer.parseInt(value) * (int) duration[1] * 1000;
                    actualDuration = actualDuration.substring(value.length() + 1);
                }

            }
        }
        return millis;
    }

    /**
     * Stores the activity used for every completion callback; the callbacks cast it to
     * MainActivity.
     */
    public void setVideoItemClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancel dialog");
        // cancel(true) interrupts this task's thread if running. The extractor and duration tasks
        // are separate AsyncTasks, so they need their own cancel calls.
        cancel(true);
        if (ytEx != null && !ytEx.isCancelled()) {
            ytEx.cancel(true);
        }
        if (videoDurationAsyncTask != null && !videoDurationAsyncTask.isCancelled()) {
            videoDurationAsyncTask.cancel(true);
        }
    }
}
