/*
 * Builds a Vimeo API URL for a category's first page, or for a later page from a saved path. It
 * fetches that URL on the calling thread and parses the reply into videos. When loading more,
 * nextPageToken must be a path beginning with "/", as stored from the previous reply's
 * paging.next.
 */
package service_handler;

import constants.Constants;

import java.util.ArrayList;

import model.Video;

public class VimeoVideoFetcher {
    private final String categoryID;
    private String nextPageToken;
    public boolean isInLoadMore = false;

    public VimeoVideoFetcher(String categoryID, boolean isInLoadMore, String nextPageToken) {
        this.categoryID = categoryID;
        this.isInLoadMore = isInLoadMore;
        this.nextPageToken = nextPageToken;
    }

    protected ArrayList<Video> fetch() {
        String url = null;
        if(isInLoadMore){

            url = "https://api.vimeo.com" + nextPageToken;

        } else {

            // The first page is limited to LOAD_MORE_LIMIT items and filtered by content rating.
            url = "https://api.vimeo.com/categories/"+categoryID+ "/videos?filter=content_rating&filter_content_rating=safe,unrated,language&access_token=YOUR_VIMEO_ACCESS_TOKEN&per_page=" + Constants.LOAD_MORE_LIMIT;

        }
        String response = ServiceHandler.getResponseFor(url);

        ArrayList<Video> videos = VimeoVideoParser.parse(response);
        return videos;

    }
}
