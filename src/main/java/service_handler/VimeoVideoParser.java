/*
 * Turns a Vimeo video-list JSON reply into Video objects tagged VIMEO, each carrying the reply's
 * paging.next path so the fetcher can request the following page. A missing required field throws
 * JSONException, which ends parsing and returns the videos collected before it; null input gives
 * an empty list.
 */
package service_handler;

import android.util.Log;

import java.util.ArrayList;

import model.Source;
import model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoVideoParser {
    public static ArrayList<Video> parse (String jsonResponse) {

        ArrayList<Video> result = new ArrayList<>();

        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject paging = jsonObject.getJSONObject("paging");
                String nextPage = paging.getString("next");


                JSONArray items = jsonObject.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {

                    Video video = new Video();

                    JSONObject videoJson = items.getJSONObject(i);


                    String title = videoJson.getString("name");
                    String videoID = videoJson.getString("uri");
                    String duration = videoJson.getString("duration");
                    String thumbnail = "";
                    JSONObject iamges = videoJson.getJSONObject("pictures");
                    JSONArray sizes = iamges.getJSONArray("sizes");
                    // Picks index 3 when there are more than three sizes, index 2 when there are
                    // exactly three, and otherwise index 0. For example, five sizes give the
                    // fourth entry and two sizes give the first. An empty sizes array throws and
                    // stops the loop.
                    if(sizes.length()>3) {
                        JSONObject size = sizes.getJSONObject(3);
                        thumbnail = size.getString("link");
                    }
                    else if(sizes.length()>2){

                        JSONObject size = sizes.getJSONObject(2);
                        thumbnail = size.getString("link");
                    }

                    else {
                        JSONObject size = sizes.getJSONObject(0);
                        thumbnail = size.getString("link");
                    }


                    video.setTitle(title);
                    // A uri such as "/videos/12345" becomes the id "12345".
                    video.setId(videoID.replace("/videos/",""));
                    // getString coerces the numeric duration to text, so 95 is stored as "95".
                    video.setDuration(duration);
                    video.setThumbnail(thumbnail);
                    video.setSource(Source.VIMEO);
                    video.setNextPageToken(nextPage);

                    result.add(video);
                }

                Log.e("HomeFragment","Vimeo completed");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
