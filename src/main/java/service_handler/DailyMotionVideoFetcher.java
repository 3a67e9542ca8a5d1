/*
 * Fetches one page of videos from the Dailymotion channel named by a SubCategory. Each returned
 * entry becomes a Video tagged with the DAILYMOTION source and that channel ID. fetch makes a
 * blocking request through ServiceHandler and is called from FetchVideoList's background work.
 */
package service_handler;

import android.util.Log;

import java.util.ArrayList;

import listeners.CategoryFetchListener;
import listeners.LoadMoreListener;

import model.Source;
import model.SubCategory;
import model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMotionVideoFetcher {
    /**
     * Accumulates across calls, so a second fetch on the same instance returns the earlier videos
     * again plus the new ones.
     */
    ArrayList<Video> videoList = new ArrayList<>();
    private LoadMoreListener loadMoreListener;

    JSONObject jsonResponse;
    private CategoryFetchListener categoryFetchListener;
    private final SubCategory subCategory;
    String categoryID;


    public DailyMotionVideoFetcher(SubCategory subCategory) {
        this.categoryID = subCategory.getCategoryID();
        this.subCategory = subCategory;

    }

    protected ArrayList<Video> fetch() {
        // The fields parameter limits each entry to the values read below, and limit=5 caps the
        // page at five videos.
        String url = "https://api.dailymotion.com/channel/" + categoryID + "/videos?fields=duration,embed_url,id,thumbnail_360_url,title,url,&limit=5";
        String response = ServiceHandler.getResponseFor(url);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing list or field throws into the catch below. Videos added before that
                // point are still returned, and a null response returns the list unchanged.
                JSONArray list = jsonObject.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    Video video = new Video();
                    JSONObject listItem = list.getJSONObject(i);
                    video.setId(listItem.getString("id"));
                    video.setTitle(listItem.getString("title"));
                    video.setThumbnail(listItem.getString("thumbnail_360_url"));
                    video.setDuration(listItem.getString("duration"));
                    video.setEmbeddedUrl(listItem.getString("embed_url"));
                    video.setDuration(listItem.getString("duration"));
                    video.setSource(Source.DAILYMOTION);
                    video.setCategoryID(categoryID);
                    videoList.add(video);
                }
                Log.e("HomeFragment", "dailymotion completed");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return videoList;
    }

}
