/*
 * Builds the home screen: a slider of trending videos at the top and a vertical list of
 * per-category video rows below it, with an ad row mixed into the list. Trending videos come from
 * the application-wide cache or, when that is empty, from a YouTube most-popular request run on a
 * background task. Tapping a slide plays a video whose playable URL is already known, or starts a
 * lookup for one. The selected categories from the arguments are split into ones already cached in
 * VideoCastApplication.preLoadedCategories and ones still to fetch; only the latter go to
 * FetchVideoList, whose callback onCategoryFetchCompleted refills both the list and the cache.
 */
package fragments;

import adapter.RecyclerViewDataAdapter;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import application.VideoCastApplication;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.ads.AdSize;
import com.peltemex.videocast.MainActivity;
import com.peltemex.videocast.R;

import constants.Constants;

import java.util.ArrayList;

import listeners.CategoryFetchListener;
import listeners.RecycleViewOnItemClickListener;

import model.Categories;
import model.Category;
import model.Video;

import player_manager.VideoPlayerManager;

import service_handler.FetchPlayableUrl;
import service_handler.FetchVideoList;
import service_handler.ServiceHandler;
import service_handler.YoutubeVideoParser;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener, CategoryFetchListener {
  /**
   * Wraps categorywiseAdapter to insert the ad rows; the RecyclerView shows this wrapper, not the
   * inner adapter.
   */
  AdmobExpressRecyclerAdapterWrapper adapterWrapper;
  int pastVisibleItems, visibleItemCount, totalItemCount;
  /**
   * Backing list shared with categorywiseAdapter; it is cleared and refilled in place rather than
   * replaced, so the adapter keeps reading the same object.
   */
  ArrayList<Category> categories = new ArrayList<>();
  RelativeLayout progressContainer, preparingContainer, sliderOverLay;
  VideoCastApplication mApp;
  private RecyclerViewDataAdapter categorywiseAdapter;
  private RecyclerView categorywiseListview;
  private View mParentView;
  private RecycleViewOnItemClickListener recycleViewOnItemClickListener;
  private String TAG = "HomeFragment";
  /**
   * Once true, downward scrolls stop toggling the progress bar; onCategoryFetchCompleted resets it
   * to false.
   */
  public boolean isFetchingCompleted = false;
  /**
   * Rows the list is expected to hold once loading ends: cached categories kept plus categories
   * sent for fetching, set in setSelectedCategories.
   */
  int totalSelectedCategories = 0;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mParentView = inflater.inflate(R.layout.home_fragment_layout, container, false);
    // The fragment must be created with an arguments bundle; the list inside may be null, which
    // setSelectedCategories allows for.
    ArrayList<Category> selectedCategories = getArguments().getParcelableArrayList("Categories");
    mApp = (VideoCastApplication) getActivity().getApplication();
    categorywiseListview = (RecyclerView) mParentView.findViewById(R.id.categorywiseListview);
    progressContainer = (RelativeLayout) mParentView.findViewById(R.id.progress_container);
    preparingContainer = (RelativeLayout) mParentView.findViewById(R.id.preparing_container);
    sliderOverLay = (RelativeLayout) mParentView.findViewById(R.id.slider_overlay);
    // The preparing overlay appears only while no trending videos are cached yet;
    // onCategoryFetchCompleted hides it.
    if (VideoCastApplication.getTrendingVideos().size() == 0 &&
        preparingContainer.getVisibility() == View.GONE) {
      preparingContainer.setVisibility(View.VISIBLE);
    }
    // initSlider also starts loading the trending videos, so the slider fills asynchronously after
    // this view is returned.
    initSlider(mParentView);
    initCollapsingToolbar(mParentView);

    categorywiseAdapter = new RecyclerViewDataAdapter(getActivity(), categories);
    // The click listener is read only here, so setRecycleViewOnItemClickListener must be called
    // before the view is created.
    categorywiseAdapter.setRecycleViewClickListener(recycleViewOnItemClickListener);
    categorywiseListview.setHasFixedSize(true);
    categorywiseListview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    String[] testDevicesIds = getResources().getStringArray(R.array.ads_test_ids);

    adapterWrapper = new AdmobExpressRecyclerAdapterWrapper(getActivity(), testDevicesIds, AdSize.BANNER);
    adapterWrapper.setAdapter(categorywiseAdapter);
    // These settings cap the list at a single ad and control where it falls among the category
    // rows.
    adapterWrapper.setLimitOfAds(1);
    adapterWrapper.setNoOfDataBetweenAds(2);
    adapterWrapper.setFirstAdIndex(1);
    categorywiseListview.setAdapter(adapterWrapper);
    // Must run after categorywiseAdapter exists, because its cached-only branch calls
    // notifyDataSetChanged on that adapter.
    setSelectedCategories(selectedCategories);

    categorywiseListview.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && !isFetchingCompleted) //check for scroll down
        {
          visibleItemCount = recyclerView.getLayoutManager().getChildCount();
          totalItemCount = recyclerView.getLayoutManager().getItemCount();
          pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager())
              .findFirstVisibleItemPosition();

          // Example: 3 rows visible from position 4 gives 7; with 6 expected categories 7 >= 6, so
          // the bar is hidden and checking stops; with 10 expected it stays shown.
          if ((visibleItemCount + pastVisibleItems) >= totalSelectedCategories) {
            showProgressBar(false);
            isFetchingCompleted = true;
          } else {
            showProgressBar(true);
          }
        }
      }
    });
    return mParentView;
  }

  private void initCollapsingToolbar(View mParentView) {
    final CollapsingToolbarLayout collapsingToolbar =
        (CollapsingToolbarLayout) mParentView.findViewById(R.id.collapsing_toolbar);
    // The title starts blank; the listener below shows the app name only while the bar is fully
    // collapsed.
    collapsingToolbar.setTitle(" ");
    AppBarLayout appBarLayout = (AppBarLayout) mParentView.findViewById(R.id.appbar);
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

      boolean isShow = false;
      int scrollRange = -1;

      @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The total scroll range is read once, on the first offset callback, and reused
        // afterwards.
        if (scrollRange == -1) {
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        // verticalOffset runs from 0 when expanded down to minus the range when collapsed, so with
        // a range of 300 an offset of -300 gives zero and the app name is shown.
        if (scrollRange + verticalOffset == 0) {
          collapsingToolbar.setTitle(getString(com.calbeza.dlnasdk.R.string.app_name));
          isShow = true;
        } else if (isShow) {
          collapsingToolbar.setTitle(" ");
          isShow = false;
        }
      }
    });
  }

  public RecyclerViewDataAdapter getCategorywiseGroupAdapter() {
    return categorywiseAdapter;
  }

  private void initSlider(View mParentView) {
    mSlider = (SliderLayout) mParentView.findViewById(R.id.slidebar);
    mSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
    mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
    mSlider.setCustomAnimation(new DescriptionAnimation());
    mSlider.setDuration(4000);
    // The fragment is its own slide click listener; getTrendingVideos reads this field when
    // building each slide.
    onSliderClickListener = this;
    mSlider.addOnPageChangeListener(this);
    // Must come after mSlider is set, since onPostExecute adds slides to it.
    getTrendingVideos();
  }

  private SliderLayout mSlider;
  BaseSliderView.OnSliderClickListener onSliderClickListener;
  ArrayList<Video> trendingVideos = new ArrayList<>();

  private void getTrendingVideos() {
    AsyncTask<Void, Void, ArrayList<Video>> asyncTask = new AsyncTask<Void, Void, ArrayList<Video>>() {
      @Override protected ArrayList<Video> doInBackground(Void... params) {
        ArrayList<Video> list;
        // Reuses the application-wide list when it holds any videos; otherwise requests five
        // most-popular videos for Constants.countryCode and parses the response.
        if (VideoCastApplication.getTrendingVideos().size() == 0) {
          String response = ServiceHandler.makeGETServiceCall(
              "https://www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&maxResults=5&regionCode="
                  + Constants.countryCode + "&key=YOUR_YOUTUBE_API_KEY");
          list = YoutubeVideoParser.parseTrending(response);
        } else {
          list = VideoCastApplication.getTrendingVideos();
        }
        return list;
      }

      @Override protected void onPostExecute(ArrayList<Video> videos) {
        super.onPostExecute(videos);
        // Slides are added in the order of trendingVideos, so onSliderClick can index this list by
        // slider position. A recreated view starts the list again.
        trendingVideos.clear();
        trendingVideos.addAll(videos);
        // Only the first load fills the application cache; later views take the cached list in
        // doInBackground.
        if (VideoCastApplication.getTrendingVideos().size() == 0) {
          VideoCastApplication.setTrendingVideos(videos);
        }
        for (Video video : trendingVideos) {
          final TextSliderView textSliderView = new TextSliderView(getActivity());
          textSliderView.description(video.getTitle()).image(video.getThumbnail())
              .setScaleType(BaseSliderView.ScaleType.Fit)
              .setOnSliderClickListener(onSliderClickListener);
          // Each slide carries its video title under the "extra" key of its own bundle.
          textSliderView.bundle(new Bundle());
          textSliderView.getBundle().putString("extra", video.getTitle());
          mSlider.addSlider(textSliderView);
        }
      }
    };
    asyncTask.execute();
  }

  /**
   * Makes the overlay visible and clickable; resumeSlider reverses both and restarts auto-cycling.
   */
  public void showSliderOverLay() {
    if (sliderOverLay != null) {
      sliderOverLay.setVisibility(View.VISIBLE);
      sliderOverLay.setClickable(true);
    }
  }

  /**
   * The tapped video is looked up in trendingVideos by the slider's current position, which relies
   * on slides having been added in list order.
   */
  @Override public void onSliderClick(BaseSliderView slider) {
    Video video = trendingVideos.get(mSlider.getCurrentPosition());
    // With a renderer selected, auto-cycling stops and the application flag records that playback
    // began from the slider.
    if (VideoPlayerManager.getSelectedRenderer() != null) {
      mSlider.stopAutoCycle();
      mApp.isClickOnSliderItem = true;
    }
    // Without a playable URL, FetchPlayableUrl resolves one and reports to the activity as its
    // click listener; otherwise MainActivity receives the video directly.
    if (TextUtils.isEmpty(video.getPlayableUrl())) {
      FetchPlayableUrl fetchPlayableUrl = new FetchPlayableUrl(getActivity(), video);
      fetchPlayableUrl.setVideoItemClickListener(getActivity());
      fetchPlayableUrl.execute();
    } else {
      if (getActivity() instanceof MainActivity) {
        ((MainActivity) getActivity()).onFetchCompleted(video);
      }
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  public void setRecycleViewOnItemClickListener(
      RecycleViewOnItemClickListener recycleViewOnItemClickListener) {
    this.recycleViewOnItemClickListener = recycleViewOnItemClickListener;
  }

  /**
   * Replaces both the displayed list and the application cache with the fetched list, with the My
   * Videos category moved to the front.
   */
  @Override public void onCategoryFetchCompleted(ArrayList<Category> categoriesList) {
    Log.e("onCtgryFetchCompleted", "" + categoriesList.size());
    // Clearing the flag lets the scroll listener toggle the progress bar again.
    isFetchingCompleted = false;
    showProgressBar(false);
    if (preparingContainer.getVisibility() == View.VISIBLE) {
      preparingContainer.setVisibility(View.GONE);
    }
    categories.clear();
    if (VideoCastApplication.preLoadedCategories.size() > 0) {
      VideoCastApplication.preLoadedCategories.clear();
    }
    Category myVideosCategory = null;
    // Only the first category named like My Videos is moved, e.g. [A, My Videos, B] becomes [My
    // Videos, A, B].
    for (Category category : categoriesList) {
      if (category.getName().equals(Categories.MY_VIDEOS.getValue())) {
        myVideosCategory = category;
        break;
      }
    }

    if (myVideosCategory != null) {
      // Moving happens in the list passed in by the caller, not in a copy.
      categoriesList.remove(myVideosCategory);
      categoriesList.add(0, myVideosCategory);
    }
    categories.addAll(categoriesList);
    VideoCastApplication.preLoadedCategories.addAll(categoriesList);
    categorywiseAdapter.notifyDataSetChanged();
  }

  private void showProgressBar(boolean show) {
    if (progressContainer != null) {
      progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  public void resumeSlider() {
    // Needs the view to exist, since sliderOverLay and mSlider are only set in onCreateView.
    sliderOverLay.setClickable(false);
    sliderOverLay.setVisibility(View.GONE);
    mSlider.startAutoCycle();
  }

  /**
   * Example: cache [A, B] and selection [B, C] give alreadyLoaded [B] and keptCache [B]; the
   * selection shrinks to [C], the cache becomes [B], the expected total is 2, and only C is
   * fetched.
   */
  public void setSelectedCategories(ArrayList<Category> selectedCategories) {
    if (categories != null && categories.size() > 0) {
      categories.clear();
    }
    ArrayList<Category> alreadyLoaded = new ArrayList<>();
    ArrayList<Category> keptCache = new ArrayList<>();
    // Categories are matched by name; a cached category that matches two selected entries is kept
    // twice.
    if (VideoCastApplication.preLoadedCategories.size() > 0 && selectedCategories != null) {
      for (Category cached : VideoCastApplication.preLoadedCategories) {
        for (Category selected : selectedCategories) {
          if (cached.getName().equals(selected.getName())) {
            alreadyLoaded.add(selected);
            keptCache.add(cached);
          }
        }
      }
    }
    if (alreadyLoaded.size() > 0 && selectedCategories != null) {
      // alreadyLoaded holds the same objects taken from selectedCategories, so they are removed from the
      // caller's list.
      selectedCategories.removeAll(alreadyLoaded);
    }
    // Cached categories that are no longer selected are dropped here.
    VideoCastApplication.preLoadedCategories.clear();
    VideoCastApplication.preLoadedCategories.addAll(keptCache);

    if (selectedCategories != null) {
      totalSelectedCategories =
          VideoCastApplication.preLoadedCategories.size() + selectedCategories.size();
    }
    // Fetching runs on the thread pool executor, so it is not queued behind tasks started with
    // execute(), such as the trending-video task.
    if (selectedCategories != null && selectedCategories.size() > 0) {
      FetchVideoList fetchVideoList = new FetchVideoList(getActivity(), selectedCategories, false,
          null);
      fetchVideoList.setCategoryFetchListener(this);
      fetchVideoList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      showProgressBar(true);
    } else {
      categories.addAll(VideoCastApplication.preLoadedCategories);
      showProgressBar(false);
      categorywiseAdapter.notifyDataSetChanged();
    }
  }
}
