/*
 * Shows one category's videos in a list and requests the next page each time the user scrolls to
 * the bottom. The category comes from the "Category" argument, and its video list backs the
 * adapter, so videos appended in onLoadMore extend the list the adapter shows. A tap makes the
 * category's videos the current playlist at the tapped position, then asks MainActivity to resolve
 * playable URLs. The isAlreadyInLoadMore flag blocks overlapping page requests until onLoadMore
 * clears it.
 */
package fragments;

import adapter.VideoListAdapter;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import application.VideoCastApplication;

import com.clockbyte.admobadapter.AdmobAdapterWrapper;
import com.peltemex.videocast.MainActivity;
import com.peltemex.videocast.R;

import java.util.ArrayList;

import listeners.LoadMoreListener;

import model.Category;
import model.Video;

import service_handler.FetchVideoList;

public class VideoFragment extends Fragment implements LoadMoreListener {
  ListView listView;
  ArrayList<Video> videoList = new ArrayList<>();
  VideoListAdapter videoListAdapter;
  RelativeLayout progressContainer;
  AdmobAdapterWrapper adapterWrapper;
  View mParentView;
  /**
   * Only compared against "My Videos" to switch off paging for that category.
   */
  String categoryName = "";
  public boolean isAlreadyInLoadMore=false;
  Category category;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mParentView = inflater.inflate(R.layout.video_fragment_layout, container, false);
    listView = (ListView) mParentView.findViewById(R.id.video_list);
    categoryName = getArguments().getString("CategoryName");
    category = getArguments().getParcelable("Category");
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole category becomes the playlist, indexed by the tapped list position.
        VideoCastApplication.setPlaylistVideos(category.getVideoList());
        VideoCastApplication.setCurrentPlaylistPosition(position);
        try {
          Video video = (Video) parent.getAdapter().getItem(position);
          if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fetchPlayableUrls(video);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // onLoadMore appends to this list, so it must stay the adapter's data source.
    videoList = category.getVideoList();
    progressContainer = (RelativeLayout) mParentView.findViewById(R.id.progress_container);
    videoListAdapter = new VideoListAdapter(getActivity(), videoList);
    listView.setAdapter(videoListAdapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10 and 5 visible give 15; with 15 items in total the next page is
        // requested. A list short enough to fit on screen requests one at once.
        int lastIndexInScreen = visibleItemCount + firstVisibleItem;
        if (lastIndexInScreen >= totalItemCount & !isAlreadyInLoadMore && !categoryName.equals("My Videos")) {
          loadMore();
          isAlreadyInLoadMore = true;
        }
      }
    });
    return mParentView;
  }

  public VideoListAdapter getVideoListAdapter() {
    return videoListAdapter;
  }

  private void loadMore() {
    progressContainer.setVisibility(View.VISIBLE);
    // Results come back through onLoadMore, registered as the listener on the next line.
    FetchVideoList fetchVideoList = new FetchVideoList(getActivity(), new ArrayList<Category>(),
            true, category);
    fetchVideoList.setLoadMoreListener(this);
    fetchVideoList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onLoadMore(ArrayList<Video> videos) {
    // Clearing the guard re-arms paging, even when the page came back empty, so reaching the
    // bottom again sends a new request.
    progressContainer.setVisibility(View.GONE);
    isAlreadyInLoadMore=false;
    videoList.addAll(videos);
    videoListAdapter.notifyDataSetChanged();
  }
}
