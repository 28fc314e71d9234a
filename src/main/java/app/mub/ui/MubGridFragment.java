/*
 * Shows one module's posts in a staggered grid, with pull-to-refresh, load-more at the bottom and
 * tap-to-open detail screens. onCreateView builds the views and the paged adapter. onViewCreated
 * then binds either that adapter or an ad-wrapping adapter, and only after that creates the view
 * model and subscribes to its paged posts and to two WorkManager tags built from module_id, one
 * for refresh work and one for load-more work. Refresh and load-more both go through the view
 * model with moduleArguments. Post taps and non-refresh menu picks are parked in pendingBundle or
 * pendingMenuItem so that an interstitial can run before they are acted on.
 */
package app.mub.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenix.R;
import app.base.BaseFragment;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import app.dispatch.PostsObserver;
import com.soldenix.app.listeners.GridRetryClickListener;
import com.soldenix.app.model.MubPost;
import app.mub.adapter.BundleIntents;
import app.mub.adapter.MubPagedPostAdapter;
import viewmodel.MubPostsViewModel;
import app.prefs.PreferenceChangeListener;
import com.soldenix.app.settings.AppSettings;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.app.tasks.RefreshTask;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListRecentActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListSavedActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListSearchActivity;
import com.soldenix.app.ui.view.AutoFitStagGridRecyclerView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

/**
 * Grid of posts for one module, selected by "module_id" in the fragment arguments. When native ads
 * are enabled, the post adapter is wrapped so that ads are interleaved with the posts.
 */
public class MubGridFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, MubPagedPostAdapter.MubPostClickListener {

    /**
     * Assigned in onCreateView; bindAdapter and the scroll listener use it, so onViewCreated
     * depends on onCreateView having run.
     */
    public AutoFitStagGridRecyclerView gridView;
    /**
     * Carries module_id. onViewCreated reads it without a null check, so the fragment needs
     * arguments before its view is built; onViewStateRestored later replaces it from saved state.
     */
    public Bundle moduleArguments;
    public MubPostsViewModel viewModel;
    public SwipeRefreshLayout swipeRefreshLayout;
    public MubPagedPostAdapter adapter;
    /**
     * Non-null only while native ads are set up; getPost, loadAds and onDestroy each branch on it.
     */
    public MoPubRecyclerAdapter adRecyclerAdapter;
    public RequestParameters adRequestParameters;
    public ProgressBar loadMoreBar;
    public View emptyView;
    public View errorView;

    /**
     * Post extras held while an interstitial shows; openPostDetail clears it after starting the
     * screen.
     */
    public Bundle pendingBundle = null;
    /**
     * Menu item held while an interstitial shows; openMenuAction clears it whichever item it was.
     */
    public MenuItem pendingMenuItem = null;
    public static final int ZERO_INDEX = 0;

    /**
     * Registered in each onResume and unregistered only in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new PreferenceChangeListener(this);

    /**
     * Maps a grid position to a post. With the ad wrapper bound, grid positions also count ad
     * slots, so the position is first mapped back to the post list. If only that mapping throws,
     * the unmapped position is used. Any other exception, such as an out-of-range index, returns
     * null, which onLoadItem treats as nothing to open.
     */
    public final MubPost getPost(int position) {
        MubPost post = null;
        try {
            MubPagedPostAdapter postAdapter = this.adapter;
            try {
                // Translate the position past the inserted native ads
                if (adRecyclerAdapter != null) {
                    position = adRecyclerAdapter.getOriginalPosition(position);
                }
            } catch (Exception ignored) {
            }
            post = postAdapter.differ.getItem(position);
        } catch (Exception ignored) {
        }
        return post;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the fragment's menu items never reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        Bundle arguments = this.getArguments();
        // With no arguments, moduleArguments keeps its earlier value, which is null on a fresh
        // instance.
        if (arguments != null) {
            moduleArguments = arguments;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate
                (R.layout.fragment_mub_grid, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_mub);
        gridView = view.findViewById(R.id.mub_grid);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        Button retryBtn = view.findViewById(R.id.retry_btn);
        // The retry listener gets the fragment itself, so it can act on this grid's state.
        retryBtn.setOnClickListener(new GridRetryClickListener(this));

        ImageView emptyImageView = view.findViewById(R.id.empty_icon);
        if (emptyImageView != null) {
            emptyImageView.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mub_tv_96dp));
        }


        // The true and false flags pick two different colour resources: one for the spinner arrow
        // and one for its background.
        swipeRefreshLayout.setColorSchemeResources(AppUtils.getRefreshColorRes(requireContext(), true));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColorRes(requireContext(), false));
        swipeRefreshLayout.setOnRefreshListener(this);

        // The fragment is the click listener, so taps on posts come back as onLoadItem.
        adapter = new MubPagedPostAdapter(requireContext(), this);
        // PREVENT makes RecyclerView hold back any pending layout state rather than restore it
        // against this adapter.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Any failure while setting up ads binds the plain post adapter, so the posts still show.
        if (AppConfig.isShowNativePostList(requireContext())) {
            Activity activity = requireActivity();

            final MubPagedPostAdapter originalAdapter = adapter;
            try {
                // These are the asset types requested for each native ad, and the three card
                // layouts below bind matching views.
                final EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
                desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                // Built once and reused by loadAds for both the first load and refreshes. It
                // passes a null location and empty keywords.
                adRequestParameters = new RequestParameters.Builder().location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // Ad slots are placed by server-side positioning, so post positions shift by a
                // server-decided amount. Map them back with getOriginalPosition, as getPost does.
                // A wrapper left from an earlier view of this fragment is destroyed first.
                if (adRecyclerAdapter != null) {
                    adRecyclerAdapter.destroy();
                }
                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, originalAdapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                //FaceAdRenderer
                final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_card_small)
                                .textId(R.id.native_ad_body)
                                .mediaViewId(R.id.native_ad_media)
                                .adIconViewId(R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                                .advertiserNameId(R.id.native_ad_title)
                                .callToActionId(R.id.native_ad_call_to_action)
                                .build()
                );

                //AdMobRender
                final GooglePlayServicesAdRenderer adMobAdRenderer = new GooglePlayServicesAdRenderer(
                        new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_card_small)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .callToActionId(R.id.native_cta)
                                .build()
                );

                //MoPub Static Native Renderer
                final MoPubStaticNativeAdRenderer moPubAdRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.native_ad_static_mopub_card_small)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mainImageId(R.id.native_main_image)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build()
                );

                // Each renderer binds a different native ad format to its own small card layout,
                // and the wrapper needs one registered for every format it is to show.
                adRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
                adRecyclerAdapter.registerAdRenderer(adMobAdRenderer);
                adRecyclerAdapter.registerAdRenderer(moPubAdRenderer);

                // The wrapper, not the post adapter, goes to the grid, so grid positions include
                // ad slots from here on. loadAds(true) then makes the first ad request.
                bindAdapter(adRecyclerAdapter);
                loadAds(true);

            } catch (Exception ignored) {
                // Reached if building or registering the ad wrapper throws; the posts are still
                // shown, with no ads.
                bindAdapter(originalAdapter);
            }

        } else {
            bindAdapter(this.adapter);
        }

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The load-more trigger. With perPage taken from settings, a list shorter than one
            // page counts as complete, so reaching its bottom requests nothing more.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires when scrolling settles and the list cannot scroll further down, that is,
                // at the bottom.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // A running refresh or a visible loadMoreBar means a load is already under
                    // way, so a second request is not started.
                    boolean isRefreshing = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
                    boolean isLoadingMore = loadMoreBar != null && loadMoreBar.getVisibility() == View.VISIBLE;
                    if (isRefreshing || isLoadingMore) return;

                    if (recyclerView.getAdapter() != null) {

                        // When the ad wrapper is bound, this count includes ad slots as well as
                        // posts.
                        int count = recyclerView.getAdapter().getItemCount();

                        // The threshold is the larger of 15 and the configured postsPerPage. For
                        // example, postsPerPage 10 keeps 15 and postsPerPage 20 gives 20; a grid
                        // holding 12 items then loads nothing more.
                        int perPageFromConfig = 15;
                        AppSettings appSettings = AppUtils.getAppSettings(requireContext());
                        if (appSettings != null) {
                            int fetchLimit = appSettings.postsPerPage;
                            if (fetchLimit >= perPageFromConfig) {
                                perPageFromConfig = fetchLimit;
                            }
                        }

                        if (count >= perPageFromConfig) {
                            if (viewModel != null && moduleArguments != null) {
                                // Offline, the user gets a short toast and no request is queued.
                                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                                    viewModel.loadMore(moduleArguments);
                                } else {
                                    String networkErrMsg = getString(R.string.error_msg_not_network_connection);
                                    Toast.makeText(requireContext(), networkErrMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                }
            }
        });

        // ViewModelProvider(this) scopes the view model to the fragment rather than its view, so
        // it survives view re-creation. init receives the module arguments before any of its
        // LiveData is observed.
        viewModel = new ViewModelProvider(this).get(MubPostsViewModel.class);
        viewModel.init(moduleArguments);

        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a re-created view does not stack duplicate subscriptions.
        viewModel.posts.observe(getViewLifecycleOwner(), new MubGridObserver(this, 0));

        // Tags end with the module id, so module 7 gives mub_post_refresh_work7, and each module's
        // grid sees only its own jobs.
        int moduleId = moduleArguments.getInt("module_id");
        String nameOfWork = "mub_post_refresh_work" + moduleId;
        // pruneWork deletes eligible finished work records before the tag LiveData is read.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(nameOfWork).observe(getViewLifecycleOwner(), new PostsObserver(this));

        String tagLoadMore = "mub_load_more_work" + moduleId;
        viewModel.workManager.getWorkInfosByTagLiveData(tagLoadMore).observe(getViewLifecycleOwner(), new MubGridObserver(this, 1));
    }

    /**
     * This runs after onViewCreated, so a restored moduleArguments only affects later refresh and
     * load-more calls. The grid's scroll position comes back through the layout manager.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            moduleArguments = savedInstanceState.getBundle("key_bundle");

            if (gridView != null && gridView.getLayoutManager() != null) {
                Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                gridView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);

            }
        }
    }

    /**
     * The keys written here must match the ones onViewStateRestored reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("key_bundle", moduleArguments);

        if (gridView != null && gridView.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout",
                    gridView.getLayoutManager().onSaveInstanceState());

        }

    }

    /**
     * Refresh acts at once and reports the item as handled. Any other item waits in
     * pendingMenuItem while a loaded interstitial shows, and returns false so the item stays
     * unconsumed. The casts require the host activity to be MyMainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            refreshPosts();
            return true;

        } else {

            pendingMenuItem = item;
            if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
                ((MyMainActivity) requireActivity()).showInterstitialAd();
            } else {
                openMenuAction(pendingMenuItem);
            }
            return false;
        }
    }

    /**
     * Resets this module's paging cursors, setting the next-page token to empty and the page
     * number to 1, so the next load starts from the first page. It then runs RefreshTask on the
     * disk I/O executor and asks the view model to reload. Without a view model or arguments it
     * does nothing.
     */
    public final void refreshPosts() {
        if (viewModel == null) return;
        if (moduleArguments != null) {
            int moduleId = moduleArguments.getInt("module_id");
            AppPrefs.setBloggerMubNextPageToken(requireContext(), moduleId, "");
            AppPrefs.setWpMubPageNumber(requireContext(), moduleId, 1);
            viewModel.executors.diskIO.execute(new RefreshTask(viewModel, moduleId));
            viewModel.refresh(moduleArguments);
        }
    }

    /**
     * A swipe reloads the posts and calls refreshAds, rather than a first load, to renew the ads
     * already placed.
     */
    @Override
    public void onRefresh() {
        refreshPosts();
        loadAds(false);
    }

    /**
     * Called directly or once an interstitial is done. An id matching none of the three actions
     * opens nothing but still clears pendingMenuItem.
     */
    public final void openMenuAction(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), MubPostListSearchActivity.class);
            // NO_ANIMATION starts the list screen without a transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);

        } else if (item.getItemId() == R.id.action_favorite) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), MubPostListSavedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);

        } else if (item.getItemId() == R.id.action_recent_watched) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), MubPostListRecentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);
        }

        pendingMenuItem = null;
    }

    /**
     * A tapped post waits in pendingBundle while a loaded interstitial shows; its closing opens it
     * (SwitchRunnable). Without an interstitial the post opens at once.
     */
    @Override
    public void onLoadItem(int position) {
        MubPost post = getPost(position);
        if (post == null) {
            return;
        }
        // The bundle is built before the ad shows, so the post to open stays fixed even if the
        // list changes meanwhile.
        pendingBundle = postToBundle(post);
        if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            openPostDetail(pendingBundle);
        }
    }

    /**
     * The keys written here are the ones openPostDetail reads. isWeb and isIframe are ints on the
     * post and become true only when equal to 1, so 0, 2 or any other value gives false.
     */
    public final Bundle postToBundle(MubPost post) {

        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putInt("module_id", post.moduleId);
        bundle.putString("title", post.title);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("posta", post.posta);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);
        bundle.putString("videoUrl", post.videoUrl);
        bundle.putString("x_stream_data", post.xStreamData);
        bundle.putString("b_url", post.bUrl);
        bundle.putString("b_categories", post.bCategories);
        bundle.putString("b_tags", post.bTags);
        bundle.putBoolean("is_web", post.isWeb == 1);
        bundle.putBoolean("is_iframe", post.isIframe == 1);

        return bundle;
    }

    public final void openPostDetail(Bundle postBundle) {

        // The bundle must carry a format. "video" in any letter case selects a player screen; any
        // other value opens PostDetailActivity.
        boolean isVideoPost = postBundle.getString("format").equalsIgnoreCase("video");
        Class<?> activityClass;

        if (isVideoPost) {
            // Here to choose: Exo Player | or | Youtube Player | or | WebView
            boolean webViewMode = postBundle.getBoolean("is_web");
            boolean iframeMode = postBundle.getBoolean("is_iframe");

            // In web or iframe mode the URL decides: YouTube links go to the YouTube screen and
            // any other URL to the web screen. Without either flag the Exo screen is chosen.
            if (webViewMode || iframeMode) {
                final String videoUrl = postBundle.getString("videoUrl");
                if (AppUtils.isYoutubeUrl(videoUrl)) {
                    activityClass = MubPostDetailYoutubeActivity.class;
                } else {
                    activityClass = MubPostDetailWebActivity.class;
                }

            } else {
                // Exoplayer Video
                activityClass = MubPostDetailExoActivity.class;
            }

        } else {
            activityClass = PostDetailActivity.class;
        }

        // The whole post bundle travels under the i_bundle extra. pendingBundle is then cleared so
        // the same post is not opened twice.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", postBundle);
        openActivity(intent, activityClass, postBundle);
        pendingBundle = null;
    }

    /**
     * Does nothing without the ad wrapper. The ad unit id comes from remote config under
     * mopub_native_id_post_grid, with a fallback when it is blank. isInitialize true makes the
     * first load and false refreshes, and either call uses the request parameters when they exist.
     * Exceptions from remote config or the ad library are swallowed.
     */
    public final void loadAds(boolean isInitialize) {
        try {
            if (adRecyclerAdapter != null) {

                String adUnitID = RemoteConfig.getInstance()
                        .getString("mopub_native_id_post_grid");

                // Fall back to the default ad unit when none is configured
                if (TextUtils.isEmpty(adUnitID.trim())) {
                    adUnitID = "YOUR_MOPUB_NATIVE_AD_UNIT_ID";
                }

                if (isInitialize) {
                    if (this.adRequestParameters != null) {
                        adRecyclerAdapter.loadAds(adUnitID, this.adRequestParameters);
                    } else {
                        adRecyclerAdapter.loadAds(adUnitID);
                    }
                } else {
                    if (this.adRequestParameters != null) {
                        adRecyclerAdapter.refreshAds(adUnitID, this.adRequestParameters);
                    } else {
                        adRecyclerAdapter.refreshAds(adUnitID);
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Gives the grid a fresh DefaultItemAnimator and the chosen adapter, then hands it the empty
     * and error views from this view's layout.
     */
    public final void bindAdapter(RecyclerView.Adapter recyclerAdapter) {
        DefaultItemAnimator animator = new DefaultItemAnimator();

        gridView.setItemAnimator(animator);
        gridView.setAdapter(recyclerAdapter);
        gridView.setEmptyView(emptyView);
        gridView.setErrorView(errorView);
    }

    @Override
    public void onDestroy() {
        // Nulling the wrapper after destroy makes later loadAds and getPost calls skip it.
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
            adRecyclerAdapter = null;
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), preferenceListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted on the swipe layout, so the task runs on the main thread after onPause has
        // returned.
        if (swipeRefreshLayout != null) {
            Runnable task = new MubGridRefreshRunnable(this, 0);
            // Runs on the first animation frame at least 250 ms after the pause.
            swipeRefreshLayout.postOnAnimationDelayed(task, 250L);
        }
    }

    /**
     * Registers again on every resume; the matching unregister is in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Preference listener
        AppPrefs.registerPreferenceListener(requireContext(), preferenceListener);
    }

}
