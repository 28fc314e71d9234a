/*
 * Shows one video module's posts as a paged, swipe-refreshable list, optionally with native ads
 * placed between the posts. The module id from the fragment arguments selects rows from the local
 * database. More rows are requested in two ways: a Paging boundary callback and an end-of-scroll
 * listener both ask the view model. Swipe refresh or the refresh menu item clears the module's
 * rows and paging state before reloading. WorkManager work tagged with the module id is observed
 * to drive list updates. List positions are mapped back to posts while skipping ad slots, packed
 * into a Bundle, and opened in a detail screen chosen by format and video source.
 */
package app.relatedposts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import app.mub.adapter.BundleIntents;
import listeners.ScreenClickListener;
import model.VideoPost;
import postlist.VideoPostListAdapter;
import app.prefs.PrefChangeListener;
import app.muv.ListUpdateObserver;
import config.PageConfig;
import viewmodel.VideoPostBoundaryCallback;
import viewmodel.VideoViewModel;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostListRecentActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostListSavedActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostListSearchActivity;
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
import java.util.Locale;
import java.util.concurrent.Executor;

public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, VideoPostListAdapter.Listener {

    public static final int ZERO = 0;

    /**
     * Created in onViewCreated from this fragment's ViewModelProvider, so it outlives view
     * recreation; it is null until then, which refreshModule and the scroll listener check for.
     */
    public VideoViewModel viewModel;
    /**
     * The post adapter itself; when ads are enabled it is wrapped by adRecyclerAdapter, and the
     * wrapper is what the RecyclerView holds.
     */
    public VideoPostListAdapter adapter;

    public RecyclerEmptyErrorView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar loadMoreBar;

    public View emptyView;
    public View errorView;

    /**
     * Fragment arguments carrying "module_id", replaced by the saved copy in onViewStateRestored;
     * onViewCreated reads the id from it directly, so arguments must be supplied.
     */
    public Bundle moduleArgs;

    /**
     * Both pending fields hold a request to act on later; openPost and handleMenuItem reset them
     * to null once they have run.
     */
    public Bundle pendingBundle = null;
    public MenuItem pendingMenuItem = null;

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    // Mopub
    public MoPubRecyclerAdapter adRecyclerAdapter;
    /**
     * Stays null unless ad setup got far enough to build it; loadAds then uses the calls without
     * parameters.
     */
    public RequestParameters adRequestParameters;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onOptionsItemSelected receive this fragment's menu clicks.
        setHasOptionsMenu(true);
        // Bundle
        final Bundle args = getArguments();
        // Without arguments moduleArgs keeps its current value, which for a new instance is null.
        if (args != null) {
            moduleArgs = args;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_video);
        recyclerView = root.findViewById(R.id.video_list);
        loadMoreBar = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);

        final Button retryBtn = root.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new ScreenClickListener(this));

        final ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            // The icon is optional in the layout, hence the null check.
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_television_play_24dp));
        }

        swipeRefresh.setColorSchemeResources(AppUtils.getRefreshColors(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColors(requireContext(), false));
        swipeRefresh.setOnRefreshListener(this);

        adapter = new VideoPostListAdapter(requireContext(), this);
        // PREVENT holds back RecyclerView's own restoration of pending state; the layout state
        // saved under "parcelable.recycler.layout" is handed to the layout manager in
        // onViewStateRestored.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Mopub
        if (AppConfig.isShowNativePostList(requireContext())) {
            // Any exception during ad setup falls back to the plain adapter, so the list still
            // shows without ads.
            try {
                // @formatter:off
                final EnumSet<RequestParameters.NativeAdAsset> adAssets = EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                // No location or keyword targeting is supplied; only the requested asset set
                // shapes the request.
                final Location adLocation = null;
                final String keywords = "";
                // Request Parameters
                adRequestParameters = new RequestParameters.Builder().location(adLocation).keywords(keywords).desiredAssets(adAssets).build();
                // Positioning
                final MoPubNativeAdPositioning.MoPubServerPositioning serverPositioning = new MoPubNativeAdPositioning.MoPubServerPositioning();
                // Linking
                adRecyclerAdapter = new MoPubRecyclerAdapter(requireActivity(), adapter, serverPositioning);
                // Facebook Ad Renderer
                final FacebookAdRenderer.FacebookViewBinder facebookViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                        .textId(R.id.native_ad_body)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .advertiserNameId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build();
                final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(facebookViewBinder);
                // AdMob Ad Renderer
                final GooglePlayServicesViewBinder admobViewBinder = new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .callToActionId(R.id.native_cta)
                        .build();
                final GooglePlayServicesAdRenderer admobAdRenderer = new GooglePlayServicesAdRenderer(admobViewBinder);
                // Static Ad Renderer
                final ViewBinder staticViewBinder = new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build();
                final MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(staticViewBinder);
                // All three renderers are registered so that each served ad can be drawn by the
                // renderer matching its network.
                adRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
                adRecyclerAdapter.registerAdRenderer(admobAdRenderer);
                adRecyclerAdapter.registerAdRenderer(staticAdRenderer);
                // RecyclerView
                setupRecycler(adRecyclerAdapter);
                // Load native ads
                loadAds(true);
            } catch (Exception e) {
                setupRecycler(adapter);
            }
        } else {
            setupRecycler(adapter);
        }

        // Load-more trigger: fires only when scrolling stops at the very bottom and neither a
        // refresh spinner nor the load-more bar is showing, so one scroll does not stack requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE
                        && !(swipeRefresh != null && swipeRefresh.isRefreshing())
                        && !(loadMoreBar != null && loadMoreBar.getVisibility() == View.VISIBLE)) {

                    // Whichever adapter setupRecycler attached: the ad wrapper or the plain one.
                    final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        final int itemCount = adapter.getItemCount();
                        // The threshold is the larger of 15 and the configured page size: page
                        // size 20 needs 20 items, page size 10 still needs 15, so a short first
                        // list does not ask for more.
                        int endOfList = 15;
                        final PageConfig pageSettings = AppUtils.getPageConfig(requireContext());
                        if (pageSettings != null && pageSettings.pageSize >= endOfList) {
                            endOfList = pageSettings.pageSize;
                        }
                        if (itemCount >= endOfList) {
                            if (VideoListFragment.this.viewModel != null && moduleArgs != null) {
                                // Offline, a toast is shown instead and nothing is requested.
                                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                                    VideoListFragment.this.viewModel.loadMorePosts(moduleArgs);
                                } else {
                                    final String msg = getString(R.string.error_msg_not_network_connection);
                                    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });

        // Scoped to this fragment, so a recreated view gets the same view model and the same posts
        // source.
        viewModel = new ViewModelProvider(this).get(VideoViewModel.class);

        // Paged posts of this module from the database, at least 15 per page
        final PageConfig pageSettings = AppUtils.getPageConfig(viewModel.getApplication().getApplicationContext());
        int pageSize;
        // Page size is floored at 15: a configured 10 becomes 15, 25 stays 25, and a missing
        // config gives 15.
        if (pageSettings == null || (pageSize = pageSettings.pageSize) < 15) {
            pageSize = 15;
        }
        // With prefetch distance 5 the paged list asks for the next page once access comes within
        // 5 items of the loaded end.
        final PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(pageSize)
                .setPrefetchDistance(5)
                .build();
        final int moduleId = moduleArgs.getInt("module_id");
        final DataSource.Factory<Integer, VideoPost> factory =
                viewModel.repository.database.videoPostDao().getPostsByModule(moduleId);
        // Database pages are read on the disk executor, off the main thread.
        final Executor executor = viewModel.executors.diskIO;
        // When the database has no more rows, the boundary callback is notified so it can fetch
        // more of this module through the view model.
        final LiveData<PagedList<VideoPost>> livePosts = new LivePagedListBuilder<>(factory, config)
                .setBoundaryCallback(new VideoPostBoundaryCallback(viewModel, moduleArgs))
                .setFetchExecutor(executor)
                .build();
        // Only the first view's list is added: a recreated view keeps the one that already feeds
        // the surviving view model.
        if (viewModel.posts.getValue() == null) {
            viewModel.posts.addSource(livePosts, viewModel.posts::setValue);
        }

        // Bound to the view lifecycle, so the observer goes away with the view while the view
        // model keeps the list.
        viewModel.posts.observe(getViewLifecycleOwner(), new ListObserver(this, 0));

        // Observe the refresh and load more works of this module
        final int module_id = moduleArgs.getInt("module_id");
        // Tags carry the module id, e.g. module 7 gives "post_refresh_work7" and
        // "load_more_work7", so each list sees only its own module's work.
        final String refreshWorkName = "post_refresh_work" + module_id;
        // Eligible finished work records are pruned first, so the tag queries below return fewer
        // long-finished runs.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(refreshWorkName).observe(getViewLifecycleOwner(), new ListUpdateObserver(this));
        final String loadMoreWorkName = "load_more_work" + module_id;
        viewModel.workManager.getWorkInfosByTagLiveData(loadMoreWorkName).observe(getViewLifecycleOwner(), new ListObserver(this, 1));
    }

    /**
     * Accepts either the plain adapter or the ad wrapper, and attaches the empty and error views
     * to the custom RecyclerView.
     */
    public final void setupRecycler(RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated, so the layout manager set by setupRecycler already exists to
        // take the saved scroll state.
        if (savedInstanceState != null) {
            moduleArgs = savedInstanceState.getBundle("key_bundle");
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                final Parcelable recyclerState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // moduleArgs is saved so a restored fragment reads the same module id.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            final Parcelable recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", recyclerState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefresh != null) {
            // The runnable is posted for an animation frame about 250 ms later, after the pause
            // has gone through.
            swipeRefresh.postOnAnimationDelayed(new VideoPostListRefreshRunnable(this, 0), 250L);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroy ad recycler adapter
        if (adRecyclerAdapter != null) {
            // Releases the ad adapter; nulling it makes getPost and loadAds act as ad-free until
            // the next onViewCreated builds a new one.
            adRecyclerAdapter.destroy();
            adRecyclerAdapter = null;
        }
        // Pairs with the registration in onResume.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh also refreshes the ads, through refreshAds rather than a first load.
        refreshModule();
        // Load native ads
        loadAds(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The refresh item is consumed here; every other item goes through the interstitial check.
        if (item.getItemId() == R.id.menu_refresh) {
            refreshModule();
            return true;
        }

        // Kept so the choice survives while an interstitial is on screen; handleMenuItem clears
        // it.
        pendingMenuItem = item;

        // If interstitial is loaded..
        if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            this.handleMenuItem(pendingMenuItem);
        }
        // false leaves the item unconsumed, so the platform may pass it to other handlers too.
        return false;
    }

    /**
     * Each list branch starts its screen with REORDER_TO_FRONT, which brings an existing instance
     * forward instead of stacking a new one; an unknown id only clears pendingMenuItem.
     */
    public final void handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            final Intent searchIntent = new Intent();
            searchIntent.setClass(requireContext(), VideoPostListSearchActivity.class);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            requireActivity().startActivity(searchIntent);
        } else if (item.getItemId() == R.id.action_favorite) {
            final Intent savedIntent = new Intent();
            savedIntent.setClass(requireContext(), VideoPostListSavedActivity.class);
            savedIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            requireActivity().startActivity(savedIntent);
        } else if (item.getItemId() == R.id.action_recent_watched) {
            final Intent recentIntent = new Intent();
            recentIntent.setClass(requireContext(), VideoPostListRecentActivity.class);
            recentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            requireActivity().startActivity(recentIntent);
        } else if (item.getItemId() == R.id.menu_send) {
            final String sendLabel = getString(R.string.send);
            final String videoLabel = getString(R.string.title_video);
            // Builds a share subject, e.g. labels "Send" and "Video" give "Send — [Video]", and
            // with search query "Cats" it becomes "Send — [Video] [cats]", addressed to the app
            // contact email.
            final String title = String.format("%s \u2014 [%s]", sendLabel, videoLabel);

            String query = AppUtils.getSearchQuery(requireContext());
            if (!TextUtils.isEmpty(query)) {
                // Locale.US keeps the lowercasing independent of the device language, such as
                // Turkish dotted and dotless i.
                query = query.toLowerCase(Locale.US);
                final String titleWithQuery = String.format("%s [%s]", title, query);
                AppUtils.share(requireActivity(), titleWithQuery, null, AppConfig.getAppContactEmail());
            } else {
                AppUtils.share(requireActivity(), title, null, AppConfig.getAppContactEmail());
            }
        }

        pendingMenuItem = null;
    }

    /**
     * Resets the module's paging position, deletes its stored posts, then asks the view model to
     * load from the start; does nothing before viewModel exists.
     */
    public final void refreshModule() {
        if (viewModel != null && moduleArgs != null) {
            final int module_id = moduleArgs.getInt("module_id");
            // Both paging cursors restart: the next-page token is cleared and the page number
            // returns to 1.
            AppPrefs.setBloggerVideoNextPageToken(requireContext(), module_id, "");
            AppPrefs.setWpVideoPageNumber(requireContext(), module_id, 1);
            final VideoViewModel model = viewModel;
            // The deletion is queued on the disk executor, not waited for; the local copy binds
            // the lambda to this model.
            model.executors.diskIO.execute(() -> model.deleteAllPostsByModule(module_id));
            viewModel.loadPosts(moduleArgs);
        }
    }

    /**
     * Returns null when the position cannot be mapped or read. With ads, the adapter position is
     * first turned back into a post position: with one ad above it, adapter position 3 becomes
     * post position 2. If only the mapping fails, the raw position is used.
     */
    public final VideoPost getPost(int position) {
        @Nullable VideoPost post = null;
        try {
            try {
                if (adRecyclerAdapter != null) {
                    position = adRecyclerAdapter.getOriginalPosition(position);
                }
            } catch (Exception ignored) {
            }
            post = adapter.getPost(position);
        } catch (Exception ignored) {
        }
        return post;
    }

    /**
     * Flags stored as ints become booleans: 1 gives true, any other value false.
     */
    public final Bundle buildPostBundle(@NonNull VideoPost video) {
        final boolean isWeb = video.isWeb == 1;
        final boolean isIframe = video.isIframe == 1;

        final Bundle postBundle = new Bundle();
        postBundle.putString("post_id", video.postId);
        postBundle.putInt("module_id", video.moduleId);
        postBundle.putString("title", video.title);
        postBundle.putString("date", video.date);
        postBundle.putLong("date_millis", video.dateMillis);
        postBundle.putString("content", video.content);
        postBundle.putString("format", video.format);
        postBundle.putString("posta", video.posta);
        postBundle.putString("thumb", video.thumb);
        postBundle.putString("thumbFull", video.thumbFull);
        postBundle.putString("videoUrl", video.videoUrl);
        postBundle.putString("x_stream_data", video.xStreamData);
        postBundle.putString("b_url", video.bUrl);

        // Blogger
        postBundle.putString("b_categories", video.bCategories);
        postBundle.putString("b_tags", video.bTags);
        postBundle.putBoolean("is_web", isWeb);
        postBundle.putBoolean("is_iframe", isIframe);

        return postBundle;
    }

    /**
     * Requires a non-null "format": "video" in any letter case picks a video screen, and anything
     * else goes to the generic post detail.
     */
    public final void openPost(final Bundle bundle) {
        final Intent i = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        @NonNull final String postFormat = bundle.getString("format");
        if (postFormat.equalsIgnoreCase("video")) {
            final boolean isWeb = bundle.getBoolean("is_web");
            final boolean isIframe = bundle.getBoolean("is_iframe");
            final Class<?> activity;
            // Neither web nor iframe means a direct stream for the Exo screen; web or iframe
            // sources go to the YouTube screen when videoUrl is a YouTube link, otherwise to the
            // web screen.
            if (!isWeb && !isIframe) {
                activity = VideoPostDetailExoActivity.class;
            } else if (AppUtils.isYoutubeUrl(bundle.getString("videoUrl"))) {
                activity = VideoPostDetailYoutubeActivity.class;
            } else {
                activity = VideoPostDetailWebActivity.class;
            }
            launchActivity(i, activity, bundle);
        } else {
            launchActivity(i, PostDetailActivity.class, bundle);
        }
        pendingBundle = null;
    }

    /**
     * isFirstLoad picks loadAds for the first request and refreshAds afterwards, passing
     * parameters when they were built. Without an ad adapter nothing happens, and any ad error is
     * swallowed so the list is unaffected.
     */
    public final void loadAds(final boolean isFirstLoad) {
        try {
            if (adRecyclerAdapter != null) {
                final String adUnitId = AppConfig.getMopubNativeIdPostList();
                if (isFirstLoad) {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.loadAds(adUnitId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.loadAds(adUnitId);
                    }
                } else {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.refreshAds(adUnitId, adRequestParameters);
                    } else {
                        adRecyclerAdapter.refreshAds(adUnitId);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

}
