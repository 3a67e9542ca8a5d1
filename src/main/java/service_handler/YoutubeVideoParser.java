/*
 * Converts YouTube Data API list replies into Video objects tagged YOUTUBE, each holding its
 * medium thumbnail and the reply's nextPageToken. parse reads search results; parseTrending reads
 * replies in which each item's id is a plain string, and otherwise works the same way. A
 * JSONException from any missing field stops the loop and returns the videos already added.
 */
package service_handler;

import android.util.Log;

import java.util.ArrayList;

import model.Source;
import model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoParser {
    /**
     * Parses search results, where each item's id is an object holding videoId. Null input gives
     * an empty list. The last page has no nextPageToken, and its videos get an empty one.
     */
    public static ArrayList<Video> parse (String jsonResponse) {

        ArrayList<Video> result = new ArrayList<>();

        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // The same token is set on every video of the page, so the caller can read it from
                // any item, such as the last one shown.
                String nextPageToken = jsonObject.optString("nextPageToken");

                JSONArray items = jsonObject.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {

                    Video video = new Video();

                    JSONObject videoJson = items.getJSONObject(i);


                    // YoutubeVideoFetcher requests type=video, so each id object in its replies
                    // carries videoId; an item without one would throw here.
                    JSONObject id = videoJson.getJSONObject("id");


                    String videoID = id.getString("videoId");
                    video.setId(videoID);

                    JSONObject snip = videoJson.getJSONObject("snippet");
                    String title = snip.getString("title");
                    video.setTitle(title);

                    JSONObject thumbnail = snip.getJSONObject("thumbnails");
                    // The medium thumbnail is required; if it is absent, that item and every item
                    // after it are dropped.
                    JSONObject medium = thumbnail.getJSONObject("medium");

                    String url = medium.getString("url");
                    video.setThumbnail(url);

                    video.setSource(Source.YOUTUBE);

                    video.setNextPageToken(nextPageToken);

                    result.add(video);
                }

                Log.e("HomeFragment","youtube completed");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Used for replies in which each item's "id" is the video id string itself. Null input gives
     * an empty list, and a reply without nextPageToken gives each video an empty token.
     */
    public static ArrayList<Video> parseTrending (String jsonResponse) {

        ArrayList<Video> result = new ArrayList<>();

        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                String nextPageToken = jsonObject.optString("nextPageToken");

                JSONArray items = jsonObject.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {

                    Video video = new Video();

                    JSONObject videoJson = items.getJSONObject(i);



                   // A search reply passed here would not fail: getString turns the id object into
                   // its JSON text, which then becomes the video id.
                   String videoID = videoJson.getString("id");
                    video.setId(videoID);

                    JSONObject snip = videoJson.getJSONObject("snippet");
                    String title = snip.getString("title");
                    video.setTitle(title);

                    JSONObject thumbnail = snip.getJSONObject("thumbnails");
                    JSONObject medium = thumbnail.getJSONObject("medium");

                    String url = medium.getString("url");
                    video.setThumbnail(url);

                    video.setSource(Source.YOUTUBE);

                    video.setNextPageToken(nextPageToken);

                    result.add(video);
                }

                // Logs the same completion message as parse, so the log alone does not show which
                // method ran.
                Log.e("HomeFragment","youtube completed");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
