/*
 * Shows a paged list of videos for one kind, either a channel or a category, read from the local
 * database, with native ads mixed in when allowed. onCreateView reads kindId, uniqueId and
 * isChannel from saved state or the arguments, finds the views and builds the plain adapter.
 * onViewCreated then wraps that adapter for ads, adds scroll-based load-more, builds the paged
 * list and observes it and the refresh and load-more work tagged with kindId. The public fields
 * (adapter, loadMoreBar, swipeRefreshLayout, pendingVideo, pendingMenuItem) are shared state that
 * the observer and runnable classes read and change. Refreshing resets the stored next-page token,
 * queues removal of the kind's rows and asks the view model to fetch again.
 */
package app.videolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.youtube.YoutubeSearchActivity;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.concurrent.Executor;

import adapters.VideoListAdapter;
import analytics.Analytics;
import com.soldenix.app.remoteconfig.RemoteConfig;
import dialogs.LegalDocsFragment;
import androidx.paging.PagedList;
import app.muv.ListUpdateObserver;
import app.model.YoutubeVideo;
import observers.ForwardingObserver;
import app.prefs.PreferenceChangeListener;
import tasks.RemoveByKindTask;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import viewmodels.CategoryBoundaryCallback;
import viewmodels.ChannelBoundaryCallback;
import viewmodels.VideoListViewModel;

/**
 * Video list fragment
 */
@SuppressWarnings("WeakerAccess")
public class VideoListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, VideoListAdapter.ItemProvider {

    /**
     * Video list adapter
     */
    public VideoListAdapter adapter;
    /**
     * Video List View
     */
    public RecyclerEmptyErrorView recyclerView;
    /**
     * Swipe Refresh
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * View Model
     */
    public VideoListViewModel viewModel;

    /**
     * Kind id
     */
    public int kindId;

    /**
     * UniqueId
     */
    public String uniqueId;

    /**
     * ProgressBar loadMore
     */
    public ProgressBar loadMoreBar;

    /**
     * Empty view
     */
    public View emptyView;

    /**
     * Non-null only while the ad wrapper is the adapter set on the list; onViewCreated sets it
     * back to null if ad setup throws. loadAds and getItemAt skip all ad handling while it is
     * null.
     */
    public MoPubRecyclerAdapter adRecyclerAdapter;
    /**
     * Built together with the wrapper; when it is null, loadAds falls back to the overloads that
     * take only the ad unit id.
     */
    public RequestParameters adRequestParameters;

    /**
     * 0 = category
     */
    public int isChannel;
    /**
     * Video waiting to be shared
     */
    public Bundle pendingVideo = null;
    /**
     * Holds a menu choice while an interstitial may be shown first; openSearch sets it back to
     * null whether or not it opens anything.
     */
    public MenuItem pendingMenuItem = null;
    /**
     * Preference change listener
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PreferenceChangeListener(this);

    /**
     * Passed to Analytics.trackShare as the source of each share.
     */
    public static final String TAG = VideoListFragment.class.getSimpleName();

    /**
     * These keys must match those read back in onCreateView and onViewStateRestored. Scroll state
     * is saved only when a layout manager exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values let onCreateView rebuild the same list after recreation without
        // reading the arguments again.
        outState.putInt("kind_id", kindId);
        outState.putString("unique_id", uniqueId);
        outState.putInt("is_channel", isChannel);

        // The recycler's scroll position goes under its own key; onViewStateRestored reads it back
        // into the layout manager.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(
                    "parcelable.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState()
            );
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the options menu
        setHasOptionsMenu(true);
    }

    /**
     * Hides the favorite, recent-watched and send items and shows the terms item; each lookup is
     * null-checked because findItem returns null when the menu lacks that id.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_favorite);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.action_recent_watched);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_send);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_youtube_terms);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // onViewCreated has already installed the layout manager through setupAdapter by now,
            // so the saved scroll state goes to the manager the list actually uses.
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable recyclerViewState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
    }

    /**
     * Pairs with the ad setup in onViewCreated and the listener registration in onResume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
        // Removes the listener added in onResume; requireContext still succeeds here because
        // onDestroyView runs before the fragment detaches.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        // Saved state wins over arguments. The defaults 0, "" and 1 make a missing key mean a
        // channel list, but with neither saved state nor arguments the fields keep Java defaults:
        // kindId 0, uniqueId null and isChannel 0, which selects the category branch.
        if (savedState != null) {
            kindId = savedState.getInt("kind_id", 0);
            uniqueId = savedState.getString("unique_id", "");
            isChannel = savedState.getInt("is_channel", 1);

        } else {
            Bundle bundle = getArguments(); // Fragment arguments
            if (bundle != null) {

                kindId = bundle.getInt("kind_id", 0);
                uniqueId = bundle.getString("unique_id", "");
                isChannel = bundle.getInt("is_channel", 1);
            }
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_video);
        recyclerView = view.findViewById(R.id.video_list);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);

        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            // The empty view's icon is set in code, and only when the layout contains the icon
            // view.
            Drawable emptyDrawable = AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_television_play_24dp);
            emptyIcon.setImageDrawable(emptyDrawable);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    AppUtils.getThemeColorRes(requireContext(), true)
            );
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(
                    AppUtils.getThemeColorRes(requireContext(), false)
            );

            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // The adapter gets this fragment as its ItemProvider, so item lookups go through getItemAt
        // and the ad position mapping.
        adapter = new VideoListAdapter(requireContext(), this);
        // Only the exact value 1 marks a channel list; 0 or 2 both give false.
        adapter.isChannelList = isChannel == 1;
        // PREVENT keeps RecyclerView from restoring state by itself;
        // onViewStateRestored restores the layout state instead.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Refresh is handled directly and never goes through the interstitial path below.
        if (id == R.id.menu_refresh) {
            refreshVideos();
            return true;
        }

        if (item.getItemId() == R.id.menu_youtube_terms) {

            // Shown as a child fragment, so its lifetime follows this fragment's.
            LegalDocsFragment.newInstance(false)
                    .show(getChildFragmentManager(), "legalDocsFragment");

            return true;
        }

        // Every other item lands here. It is remembered first, then either an interstitial is
        // shown, when the remote flag is on and the activity reports one loaded, or openSearch
        // runs at once. The casts throw ClassCastException under any host activity other than
        // MyMainActivity.
        pendingMenuItem = item;

        boolean showInterstitialAd = false;

        if (RemoteConfig.getInstance()
                .getBoolean("show_interstitial_youtube_module")) {
            showInterstitialAd = ((MyMainActivity) requireActivity()).isInterstitialLoaded();
        }

        if (showInterstitialAd) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            openSearch(pendingMenuItem);
        }

        // These items always report false, even when openSearch has opened the search screen.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the refresh indicator 250 ms later through a type-0 VideoListRunnable posted on
        // the layout's animation timing, and only when the layout exists.
        if (swipeRefreshLayout != null) {
            // Stop the refresh indicator
            swipeRefreshLayout.postOnAnimationDelayed(new VideoListRunnable(VideoListFragment.this, 0), 250);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for preference changes while resumed
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Ads need both: the user has not removed ads and the remote flag is on. If either fails,
        // the plain adapter is used.
        boolean showAds = !AppPrefs.isRemoveAds(requireContext())
                && RemoteConfig.getInstance().getBoolean("show_native_post_list_yt");

        if (showAds) {
            final FragmentActivity activity = requireActivity();

            try {

                // These five assets are requested with every ad load or refresh that passes
                // adRequestParameters.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

                adRequestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // The wrapper holds adapter, so the list shows ad rows among video rows and its
                // positions can differ from adapter's; getItemAt maps them back.
                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, adapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                // Menu Facebook binder
                FacebookAdRenderer.FacebookViewBinder viewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                        .textId(R.id.native_ad_body)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .advertiserNameId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build();

                // Menu Adapter for Admob (subContent)
                final GooglePlayServicesViewBinder binder = new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .callToActionId(R.id.native_cta)
                        .build();

                // Simple Ad Renderer
                final ViewBinder mopubBinder = new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build();

                final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
                final GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(binder);
                final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(mopubBinder);

                // Three renderers are registered, each tied to its own ad layout and view ids
                // built above.
                adRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
                adRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
                adRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

                // The wrapper must be set on the list before the first load; loadAds(true) calls
                // loadAds, while swipe refresh later calls refreshAds.
                setupAdapter(adRecyclerAdapter);
                loadAds(true);

            } catch (Exception e) {
                // The plain adapter is shown, so the ad wrapper no longer maps or refreshes it.
                adRecyclerAdapter = null;
                setupAdapter(this.adapter);
            }
        } else {
            setupAdapter(adapter);
        }

        // Loads more only when the list cannot scroll further down and scrolling is idle. It also
        // requires that no refresh or load-more is showing, at least 20 items are present, and
        // viewModel exists. viewModel is set only further down in onViewCreated, hence the null check.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the end of the list is reached, and only
                // the idle state counts, so a fling loads at most once when it stops.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    boolean isRefreshing = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
                    boolean isLoadingMore = loadMoreBar != null
                            && loadMoreBar.getVisibility() == View.VISIBLE;

                    // getItemCount is read from the adapter set on the list, which is the wrapper
                    // when ads are on, so ad rows count toward the 20. With 19 video rows and one
                    // ad row, load-more is allowed.
                    if (!isRefreshing && !isLoadingMore
                            && recyclerView.getAdapter() != null
                            && recyclerView.getAdapter().getItemCount() >= 20 && viewModel != null) {

                        // Without a network, a short toast is shown and no load is started.
                        boolean isAvailable = NetworkUtils.isNetworkAvailable(requireContext());
                        if (isAvailable) {
                            // At bottom.
                            viewModel.loadMore(kindId, uniqueId,
                                    isChannel == 1);
                        } else {
                            String error = getString(R.string.error_msg_not_network_connection);
                            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Scoped to this fragment, so the same view model and its posts mediator are returned each
        // time the view is recreated.
        viewModel = new ViewModelProvider(this).get(VideoListViewModel.class);

        // Build the paged list of the kind, backed by the database
        LiveData pagedList;
        // isChannel == 1 picks the channel query and ChannelBoundaryCallback; any other value
        // picks the category query and CategoryBoundaryCallback.
        if (isChannel == 1) {
            DataSource.Factory<Integer, YoutubeVideo> factory =
                    viewModel.repository.database.videoDao().getChannelVideos(kindId);
            // Pages of 20 rows, an initial load of 20, and the next page is loaded when reading
            // comes within 5 rows of the loaded end. The 20 matches the scroll listener's item
            // threshold.
            PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(5).setInitialLoadSizeHint(20).build();
            // The builder needs a factory, so a null from the DAO fails here with a clear message
            // before the builder is reached.
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            Executor diskIO = viewModel.appExecutors.diskIO;
            ChannelBoundaryCallback boundaryCallback = new ChannelBoundaryCallback(viewModel, kindId, uniqueId);
            // Database pages are fetched on diskIO; the boundary callback gets the view model,
            // kindId and uniqueId for when the local rows run out.
            pagedList = new LivePagedListBuilder<>(factory, config).setBoundaryCallback(boundaryCallback).setFetchExecutor(diskIO).build();
        } else {
            DataSource.Factory<Integer, YoutubeVideo> factory =
                    viewModel.repository.database.videoDao().getCategoryVideos(kindId);
            PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(5).setInitialLoadSizeHint(20).build();
            if (factory == null) {
                throw new IllegalArgumentException("DataSource.Factory must be provided");
            }
            Executor diskIO = viewModel.appExecutors.diskIO;
            CategoryBoundaryCallback boundaryCallback = new CategoryBoundaryCallback(viewModel, kindId, uniqueId);
            pagedList = new LivePagedListBuilder<>(factory, config).setBoundaryCallback(boundaryCallback).setFetchExecutor(diskIO).build();
        }
        androidx.lifecycle.MediatorLiveData<PagedList<YoutubeVideo>> posts = viewModel.posts;
        // The database list reaches viewModel.posts only through this source registration; the
        // fragment observes posts, not pagedList.
        posts.addSource(pagedList, new ForwardingObserver(posts, 11));

        // Type 0 submits each list to adapter.differ; tied to the view lifecycle, so delivery
        // stops after onDestroyView.
        viewModel.posts.observe(getViewLifecycleOwner(), new VideoListObserver(this, 0));

        // The tag ends with the kind id, so each kind has its own work; kindId 7 gives
        // "tag_kind_video_refresh_work7".
        String uniqueName = "tag_kind_video_refresh_work" + kindId;
        viewModel.workManager.getWorkInfosByTagLiveData(uniqueName)
                .observe(getViewLifecycleOwner(), new ListUpdateObserver(this));

        String uniqueNameLoadMore = "tag_kind_load_more_work" + kindId;
        // Type 1 shows loadMoreBar while the first WorkInfo is unfinished and hides it afterwards;
        // the scroll listener reads that visibility to avoid starting a second load.
        viewModel.workManager.getWorkInfosByTagLiveData(uniqueNameLoadMore)
                .observe(getViewLifecycleOwner(), new VideoListObserver(this, 1));

    }

    @Override
    public void onRefresh() {
        // A swipe both reloads the videos and refreshes the ads; refreshVideos alone leaves the
        // ads as they are.
        refreshVideos();
        loadAds(false);
    }

    public final void refreshVideos() {
        // viewModel is set only in onViewCreated, so a refresh before that does nothing.
        if (viewModel != null) {
            // Reset the next page token
            AppPrefs.setIndexedYoutubeNextPageToken(requireContext(), kindId, "");

            // The removal is queued on diskIO and the refresh below is called without waiting for
            // it.
            viewModel.appExecutors.diskIO.execute(new RemoveByKindTask(viewModel, kindId));

            viewModel.refresh(kindId, uniqueId,  isChannel == 1);
        }
    }

    /**
     * A vertical list, not reversed. The empty view is set on every adapter swap.
     */
    public final void setupAdapter(RecyclerView.Adapter adapter) {
        // A new vertical, non-reversed layout manager each call, so any scroll state from the
        // previous manager is not carried over.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Called with either the ad wrapper or the plain adapter, whichever onViewCreated settled
        // on.
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
    }

    public final void loadAds(boolean isFirstLoad) {
        try {
            if (adRecyclerAdapter != null) {

                // The same ad unit id is used for first loads and refreshes.
                String adId = AppConfig.getNativeAdUnitId();

                // true loads ads for the first time after setup; false refreshes ads already
                // loaded. Both use the request parameters when they exist.
                if (isFirstLoad) {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.loadAds(adId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.loadAds(adId);
                    }
                } else {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.refreshAds(adId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.refreshAds(adId);
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public final YoutubeVideo getItemAt(int position) {
        YoutubeVideo item = null;

        // Returns null whenever the position cannot be mapped or the item cannot be read, so
        // callers must handle null.
        try {
            try {
                if (adRecyclerAdapter != null) {
                    // Converts a position in the wrapper, which includes ad rows, into a position
                    // in adapter; with no wrapper the position is used unchanged.
                    position = adRecyclerAdapter.getOriginalPosition(position);
                }
            } catch (Exception e) {
                // An unmapped position would read the wrong item.
                return null;
            }
            // Reads through the differ, which holds the paged list last submitted by the type-0
            // observer.
            item = adapter.differ.getItem(position);
        } catch (Exception e) {
            //ignore
        }

        return item;
    }

    /**
     * Shares the video of bundle ("videoId") as a youtu.be link.
     */
    public final void shareVideo(Bundle bundle) {
        String url = String.format("https://youtu.be/%s",
                bundle.getString("videoId"));

        Analytics.trackShare(requireContext(), bundle.getString(
                "title"), url, TAG);

        // The share itself is built from the video id alone; url and title go only to the
        // analytics event.
        AppUtils.shareVideo(requireActivity(), bundle
                .getString("videoId"), 0);

        // Cleared only after a share has been attempted, so a VideoListRunnable skipped while the
        // fragment was not added leaves the video pending.
        pendingVideo = null;
    }

    /**
     * Opens the YouTube search screen when the search item was chosen.
     * @param item chosen {@link MenuItem}
     */
    public final void openSearch(MenuItem item) {
        // Only the search item opens a screen; any other pending item is just cleared.
        if (item.getItemId() ==  R.id.action_search) {

            Activity activity =  requireActivity();

            try {
                Intent intent = new Intent();
                intent.setClass(activity.getApplicationContext(), YoutubeSearchActivity.class);
                // The search screen opens without a transition animation, and any failure to start
                // it is swallowed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            } catch (Exception e) {
                //ignore
            }
        }

        // Runs for every item, so a deferred choice is used at most once.
        pendingMenuItem = null;
    }
}
