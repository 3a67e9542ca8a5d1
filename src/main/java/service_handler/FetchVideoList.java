/*
 * Loads category videos in the background in one of two modes. An initial load walks every
 * category and subcategory, fetches each by its source and appends the videos to the Category
 * objects. After each category it publishes a copy of all categories loaded so far to the
 * CategoryFetchListener. A load-more run pages only the YouTube and Vimeo subcategories of one
 * category, using the next-page token saved on each SubCategory, and gives the collected videos to
 * the LoadMoreListener at the end. The tokens stored on the SubCategory objects are what link an
 * initial load to later load-more runs.
 */
package service_handler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import application.VideoCastApplication;

import helper.LocalVideoHelper;

import java.util.ArrayList;

import listeners.CategoryFetchListener;
import listeners.LoadMoreListener;

import model.Category;
import model.Source;
import model.SubCategory;
import model.Video;

public class FetchVideoList extends AsyncTask<Void, ArrayList<Category>, Void> {
    private CategoryFetchListener categoryFetchListener;
    private LoadMoreListener loadMoreListener;
    private boolean isInLoadMore = false;
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Category> loadedCategories = new ArrayList<>();

    private ArrayList<Video> videos = new ArrayList<>();
    LocalVideoHelper localVideoHelper;
    Category category;
    Context mContext;

    public FetchVideoList(Context context, ArrayList<Category> categories, boolean isInLoadMore, Category category) {
        // Copies only the list; the Category objects are shared and get their videos added in
        // place.
        this.categories = new ArrayList<>(categories);
        this.isInLoadMore = isInLoadMore;
        this.category = category;
        this.mContext = context;
        // Application-wide preloaded categories are put first, so every list published later
        // starts with them.
        if (!isInLoadMore && VideoCastApplication.preLoadedCategories.size() > 0) {
            loadedCategories.addAll(VideoCastApplication.preLoadedCategories);
            publishProgress(new ArrayList<>(loadedCategories));
        }
        localVideoHelper = new LocalVideoHelper(mContext);

    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isInLoadMore) {
            // The loop variable shadows the category field, which is used only in load-more mode.
            for (final Category category : categories) {
                for (SubCategory subCategory :
                        category.getSubCategories()) {
                    if (subCategory.getSource() == Source.YOUTUBE) {
                        ArrayList<Video> videos = new YoutubeVideoFetcher(subCategory.getName(), isInLoadMore, "").fetch();
                        category.addVideoList(videos);
                        String nextPageToken = "";
                        if (videos.size() > 0 && TextUtils.isEmpty(nextPageToken)) {
                            // The first video of a page carries the token that the next load-more
                            // run for this subcategory passes on.
                            nextPageToken = videos.get(0).getNextPageToken();
                            subCategory.setNextPageToken(nextPageToken);
                        }

                    } else if (subCategory.getSource() == Source.VIMEO) {
                        ArrayList<Video> videos = new VimeoVideoFetcher(subCategory.getCategoryID(), isInLoadMore, "").fetch();
                        category.addVideoList(videos);
                        String nextPageToken = "";
                        if (videos.size() > 0 && TextUtils.isEmpty(nextPageToken)) {
                            nextPageToken = videos.get(0).getNextPageToken();
                            subCategory.setNextPageToken(nextPageToken);
                        }
                    } else if (subCategory.getSource() == Source.DAILYMOTION) {
                        if (!isInLoadMore) {
                            // Dailymotion gets no page token, so it is fetched only once here and
                            // skipped in load-more mode.
                            category.addVideoList(new DailyMotionVideoFetcher(subCategory).fetch());
                        }


                    } else if (subCategory.getSource() == Source.LOCAL) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                category.addVideoList(localVideoHelper.getLocalVideos());
                            }
                        });
                    }

                }

                loadedCategories.add(category);
                // A fresh copy is published each time, so later additions do not change a list the
                // listener already received.
                publishProgress(new ArrayList<>(loadedCategories));

            }
        } else {
            for (SubCategory subCategory :
                    category.getSubCategories()) {
                if (subCategory.getSource() == Source.YOUTUBE) {
                    // Continues from the token saved by the previous run for this subcategory.
                    ArrayList<Video> videos = new YoutubeVideoFetcher(subCategory.getName(), isInLoadMore, subCategory.getNextPageToken()).fetch();
                    this.videos.addAll(videos);
                    String nextPageToken = "";
                    if (videos.size() > 0 && TextUtils.isEmpty(nextPageToken)) {
                        nextPageToken = videos.get(0).getNextPageToken();
                        subCategory.setNextPageToken(nextPageToken);
                    }

                } else if (subCategory.getSource() == Source.VIMEO) {
                    ArrayList<Video> videos = new VimeoVideoFetcher(subCategory.getCategoryID(), isInLoadMore, subCategory.getNextPageToken()).fetch();
                    this.videos.addAll(videos);
                    String nextPageToken = "";
                    if (videos.size() > 0 && TextUtils.isEmpty(nextPageToken)) {
                        nextPageToken = videos.get(0).getNextPageToken();
                        subCategory.setNextPageToken(nextPageToken);
                    }
                }

            }

        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ArrayList<Category>... values) {
        super.onProgressUpdate(values);
        if (categoryFetchListener != null) {
            // Sends the copy of every category loaded that was taken when this update was
            // published, not only the newest one.
            categoryFetchListener.onCategoryFetchCompleted(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // In initial mode videos stays empty; those results only go out through progress updates.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(videos);
        }
    }

    public void setCategoryFetchListener(CategoryFetchListener categoryFetchListener) {
        this.categoryFetchListener = categoryFetchListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
