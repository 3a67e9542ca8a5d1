/*
 * Builds a YouTube Data API search URL for a query term, adding the saved page token when loading
 * more. It then fetches the URL on the calling thread and parses the search results into videos.
 */
package service_handler;

import constants.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.Video;

public class YoutubeVideoFetcher {
	private String categoryID;
    private String nextPageToken;
    /**
     * Uses the same page size constant as the Vimeo fetcher.
     */
    private int loadMoreLimit = Constants.LOAD_MORE_LIMIT;
    private boolean isInLoadMore =  false;
    
    public YoutubeVideoFetcher(String categoryID, boolean isInLoadMore, String nextPageToken){
    	this.categoryID = categoryID;
    	this.isInLoadMore = isInLoadMore;
        this.nextPageToken = nextPageToken;
    	
    }
    
    protected ArrayList<Video> fetch(){
           
            String url = null;
            try{
               // Encodes the term for use as a query value, so "cats dogs" becomes "cats+dogs".
               // UTF-8 is always supported, so the catch is not reached in practice.
               categoryID = URLEncoder.encode(categoryID, "UTF-8");
             }
             catch(UnsupportedEncodingException e){
                 e.printStackTrace();
            }
            
            if(isInLoadMore){
            	// Limits results to videos ranked by relevance with strict safe search. The
            	// pageToken is the nextPageToken that YoutubeVideoParser stored on the previous
            	// page's videos.
            	url = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&order=relevance&q="+categoryID+ "&safeSearch=strict&maxResults="+ loadMoreLimit + "&pageToken="+this.nextPageToken+"&key=YOUR_YOUTUBE_API_KEY";
            } else{
            	url = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&order=relevance&q="+categoryID+ "&safeSearch=strict&maxResults="+ loadMoreLimit +"&key=YOUR_YOUTUBE_API_KEY";
            }
           
            String response = ServiceHandler.getResponseFor(url);
            ArrayList<Video> videos = YoutubeVideoParser.parse(response);
            return videos;
    }
}
