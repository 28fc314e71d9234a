/*
 * Lists the posts of one module, chosen by the "module_id" in its arguments, in a swipe-to-refresh
 * RecyclerView backed by MubPostsViewModel. When native ads are enabled, the post adapter is
 * wrapped in an ad adapter, and each list position is mapped back through that wrapper before a
 * post is read. Scrolling to the idle bottom of a long enough list asks the view model for more. A
 * swipe or the refresh menu item resets paging and refreshes, and observers on the posts and on
 * tagged work react to the results. A tapped post or chosen menu item waits in pendingBundle or
 * pendingMenuItem while an interstitial shows, and is cleared once it is handled.
 */
package app.mub.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import listeners.FragmentEventListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListRecentActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListSavedActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostListSearchActivity;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import app.mub.adapter.BundleIntents;
import app.mub.adapter.MubVideoListAdapter;
import app.base.BaseFragment;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import com.soldenix.app.settings.AppSettings;
import listeners.FragmentClickListener;
import com.soldenix.app.model.MubPost;
import app.prefs.PrefChangeListener;
import com.soldenix.app.tasks.RefreshTask;
import viewmodel.MubPostsViewModel;

import java.util.EnumSet;

public class VideoListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        MubVideoListAdapter.OnPostLoadListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar loadMoreBar;

    public MubPostsViewModel viewModel;

    public View emptyView;
    public View errorView;

    /**
     * Arguments of this list; its "module_id" selects the paging preferences and the work tags.
     * onViewStateRestored replaces it with the saved copy.
     */
    public Bundle moduleArgs;

    public MubVideoListAdapter postAdapter;

    // Native ad stuff
    public MoPubRecyclerAdapter adRecyclerAdapter;
    public RequestParameters adRequestParameters;

    /**
     * Set while an interstitial ad is shown instead of acting at once. handleMenuItem and
     * openPostDetail set these back to null.
     */
    public MenuItem pendingMenuItem = null;
    public Bundle pendingBundle = null;

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /**
     * When the ad adapter is in use, list positions include ad rows, so they are first mapped to
     * the original post position; for example, with one ad at position 2, list position 3 is post
     * 2. If the mapping fails, the position is used as given. Any failure while reading the post
     * returns null.
     */
    public final MubPost getPostAt(int position) {
        MubPost post = null;
        try {
            MubVideoListAdapter adapter = postAdapter;
            try {
                if (adRecyclerAdapter != null) {
                    position = adRecyclerAdapter.getOriginalPosition(position);
                }
            } catch (Exception ignored) {}
            post = adapter.posts.getItem(position);
        } catch (Exception ignored) {}
        return post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            moduleArgs = bundle;
        }
    }

    /**
     * Does nothing until both the view model and the arguments exist. Paging for this tab is reset
     * first, with the next-page token cleared and the page number set to 1, so loading starts over
     * from the first page. RefreshTask then runs on the disk executor, and the view model
     * refreshes.
     */
    public final void refreshPosts() {

        if (viewModel != null && moduleArgs != null) {
            int tabID = moduleArgs.getInt("module_id");
            // reset paging
            AppPrefs.setBloggerMubNextPageToken(requireContext(), tabID, "");
            AppPrefs.setWpMubPageNumber(requireContext(), tabID, 1);

            viewModel.executors.diskIO.execute(new RefreshTask(viewModel, tabID));

            viewModel.refresh(moduleArgs);
        }


    }

    /**
     * The adapter is either the ad wrapper or the plain MubVideoListAdapter. Empty and error views are
     * attached after it.
     */
    public final void setupRecycler(RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(
                requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_video);
        recyclerView = rootView.findViewById(R.id.video_list);
        loadMoreBar = rootView.findViewById(R.id.loadMoreBar);

        emptyView = rootView.findViewById(R.id.empty_view);
        errorView = rootView.findViewById(R.id.error_view);

        Button retryButton = rootView.findViewById(R.id.retry_btn);
        // Taps on the retry button are handled by FragmentClickListener with this fragment.
        retryButton.setOnClickListener(new FragmentClickListener(this));

        ImageView iconEmpty = rootView.findViewById(R.id.empty_icon);
        if (iconEmpty != null) {
            @SuppressLint("RestrictedApi")
            Drawable drawable = AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mub_tv_96dp);
            iconEmpty.setImageDrawable(drawable);
        }

        // Both colors come from AppUtils.getRefreshColorRes: true gives the spinner colors and
        // false gives its background.
        swipeRefreshLayout.setColorSchemeResources(AppUtils.getRefreshColorRes(requireContext(), true));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColorRes(requireContext(), false));
        swipeRefreshLayout.setOnRefreshListener(this);

        // This fragment is handed to the adapter and implements its OnPostLoadListener, whose
        // onLoadItem opens a post.
        postAdapter = new MubVideoListAdapter(
                requireActivity(), this);

        // PREVENT stops RecyclerView from restoring its scroll state on its own. The layout
        // manager state is restored by hand in onViewStateRestored instead.
        postAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);


        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved arguments replace those from creation. The key must match the one written in
            // onSaveInstanceState.
            moduleArgs = savedInstanceState.getBundle("key_bundle");

            // The layout manager is set in onViewCreated, which runs before this callback, so the
            // saved scroll state can be applied here.
            if (recyclerView != null &&
                    recyclerView.getLayoutManager() != null) {
                Parcelable state =
                        savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // When native ads are on, the post adapter is wrapped in an ad adapter whose ad positions
        // come from the ad server. Three renderers are registered for the ad layouts and the first
        // ads are requested. Any exception along the way falls back to the plain post adapter with
        // no ads.
        if (AppConfig.isShowNativePostList(requireContext())) {

            FragmentActivity activity = requireActivity();
            MubVideoListAdapter adapter = this.postAdapter;
            try {
                // Only these five assets are requested for each native ad.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets =
                        EnumSet.of(
                                RequestParameters.NativeAdAsset.TITLE,
                                RequestParameters.NativeAdAsset.TEXT,
                                RequestParameters.NativeAdAsset.ICON_IMAGE,
                                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                        );

                adRequestParameters =
                        new RequestParameters.Builder()
                                .location(null)
                                .keywords("")
                                .desiredAssets(desiredAssets)
                                .build();

                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, adapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                FacebookAdRenderer facebookRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                                .textId(R.id.native_ad_body)
                                .mediaViewId(R.id.native_ad_media)
                                .adIconViewId(R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                                .advertiserNameId(R.id.native_ad_title)
                                .callToActionId(R.id.native_ad_call_to_action)
                                .build()
                );

                GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
                        new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .callToActionId(R.id.native_cta)
                                .build()
                );


                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mainImageId(R.id.native_main_image)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());



                // register adRenderers
                adRecyclerAdapter.registerAdRenderer(facebookRenderer);
                adRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);

                adRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);


                setupRecycler(adRecyclerAdapter);


                loadAds(true);
            } catch (Exception ignored) {

                setupRecycler(this.postAdapter);
            }
        } else {

            setupRecycler(this.postAdapter);
        }

        // Loads the next page when the list is idle at its bottom, no refresh or load-more is
        // already showing, and the adapter holds at least the threshold count. The threshold is
        // the larger of postsPerPage and 15, or 15 without settings. For example, 20 per page with
        // 18 items loaded does nothing, while 10 per page with 18 items loads more. The count
        // comes from the attached adapter, so ad rows count too.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                   int newState) {
                // canScrollVertically(1) is false when the list cannot move any further down.
                if (!recyclerView.canScrollVertically(1) &&
                        newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                        if (loadMoreBar == null || !(loadMoreBar.getVisibility() == View.VISIBLE)) {
                            if (recyclerView.getAdapter() != null) {
                                int loadedItems = recyclerView.getAdapter().getItemCount();
                                int loadMoreThreshold = 15;
                                AppSettings appSettings = AppUtils.getAppSettings(requireContext());
                                if (appSettings != null)
                                    loadMoreThreshold = Math.max(appSettings.postsPerPage, 15);

                                if (loadedItems >= loadMoreThreshold) {

                                    if (viewModel != null && moduleArgs != null) {
                                        // When offline, a short toast is shown and no request is
                                        // made.
                                        if (NetworkUtils.isNetworkAvailable(requireContext())) {
                                            viewModel.loadMore(moduleArgs);
                                        } else {
                                            String networkErrMsg = getString(R.string.error_msg_not_network_connection);
                                            Toast.makeText(requireContext(), networkErrMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            }
                        }
                    }


                }
            }
        });

        // Scoped to this fragment, so it lives as long as the fragment does.
        viewModel = new ViewModelProvider(this)
                .get(MubPostsViewModel.class);

        viewModel.init(moduleArgs);

        // Both the posts and the load-more work are observed by LoadStateObserver, told apart by
        // its second argument. Every observer is tied to the view lifecycle and stops with the
        // view.
        viewModel.posts.observe(getViewLifecycleOwner(),
                new LoadStateObserver(this, 0));

        // Work tags carry the module id; for example, module 7 watches "mub_post_refresh_work7"
        // and "mub_load_more_work7", so each list sees only its own work. Finished work is pruned
        // before the observers are attached.
        int moduleId = moduleArgs.getInt("module_id");
        String mubPostRefreshWorkName = "mub_post_refresh_work" + moduleId;
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(mubPostRefreshWorkName)
                .observe(getViewLifecycleOwner(), new FragmentEventListener(this));

        // load more work
        String loadWorkName = "mub_load_more_work" + moduleId;
        viewModel.workManager.getWorkInfosByTagLiveData(loadWorkName)
                .observe(getViewLifecycleOwner(), new LoadStateObserver(this, 1));

    }


    /**
     * Copies every post field under the keys that openPostDetail reads. The int flags isWeb and
     * isIframe become true only when they equal 1.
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

    /**
     * Picks the detail screen from the bundle. A format of "video", in any letter case, opens the
     * YouTube screen when the web or iframe flag is set and the URL is a YouTube URL, and the web
     * screen for any other web or iframe post. With neither flag set, it opens
     * MubPostDetailExoActivity, and every other format opens PostDetailActivity. For example,
     * "Video" with both flags false opens MubPostDetailExoActivity.
     */
    public final void openPostDetail(Bundle bundle) {

        // The same bundle is placed in the intent under "i_bundle" and also handed to
        // openActivity.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);

        String format = bundle.getString("format");
        Class<?> activityClass;
        if (format.equalsIgnoreCase("video")) {
            // distinct video types
            boolean isWeb = bundle.getBoolean("is_web");
            boolean isIframe = bundle.getBoolean("is_iframe");

            if (isWeb || isIframe) {
                String videoUrl = bundle.getString("videoUrl");
                if (AppUtils.isYoutubeUrl(videoUrl)) {
                    activityClass = MubPostDetailYoutubeActivity.class;
                } else {
                    activityClass = MubPostDetailWebActivity.class;
                }
            } else {
                activityClass = MubPostDetailExoActivity.class;
            }

        } else {
            activityClass = PostDetailActivity.class;
        }


        openActivity(intent, activityClass, bundle);

        // Whether the post opened directly or after an interstitial, the pending post is cleared
        // here.
        pendingBundle = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister call in onDestroyView.
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }


    /**
     * Does nothing once adRecyclerAdapter is null, either because ads are disabled or because
     * onDestroyView destroyed it. Errors are swallowed.
     */
    public final void loadAds(boolean initial) {
        // When initial is true, the first ads are requested; when false, the shown ads are
        // refreshed. Request parameters are added when onViewCreated built them.
        try {
            if (adRecyclerAdapter != null) {
                String adMoPubUnit = AppConfig.getMopubNativeIdPostList();

                if (initial) {
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.loadAds(adMoPubUnit, adRequestParameters);
                    } else {
                        adRecyclerAdapter.loadAds(adMoPubUnit);
                    }
                } else {
                    // refresh Ads
                    if (adRequestParameters != null) {
                        adRecyclerAdapter.refreshAds(adMoPubUnit, adRequestParameters);
                    } else {
                        adRecyclerAdapter.refreshAds(adMoPubUnit);
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            // Posts RefreshRunnable for this fragment on the refresh layout, to run on an
            // animation frame at least 250 ms later.
            swipeRefreshLayout.postOnAnimationDelayed(new RefreshRunnable(this, 0), 250);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the ad adapter together with the view. Once it is null, getPostAt uses
        // positions unchanged.
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
            adRecyclerAdapter = null;
        }

        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    /**
     * The search, saved and recent items each open their list screen with no transition animation,
     * and any other item opens nothing. pendingMenuItem is cleared either way.
     */
    public final void handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent in = new Intent();
            in.setClass(requireContext(), MubPostListSearchActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(in);
        } else if (item.getItemId() == R.id.action_favorite) {
            Intent in = new Intent();
            in.setClass(requireContext(), MubPostListSavedActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(in);
        } else if (item.getItemId() == R.id.action_recent_watched) {
            Intent in = new Intent();
            in.setClass(requireContext(), MubPostListRecentActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(in);
        }

        pendingMenuItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh runs at once and is reported as handled.
        if (item.getItemId() == R.id.menu_refresh) {
            refreshPosts();
            return true;
        }

        // Other items wait in pendingMenuItem while a loaded interstitial shows, and without one
        // they are handled now. Returning false reports the item as not consumed.
        pendingMenuItem = item;

        if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            handleMenuItem(pendingMenuItem);
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys match those read in onViewStateRestored. Scroll state is saved only when a
        // layout manager exists.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null &&
                recyclerView.getLayoutManager() != null) {
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", state);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the posts and refreshes the ads rather than requesting the first batch.
        refreshPosts();
        loadAds(false);
    }

    @Override
    public void onLoadItem(int position, boolean isBottom) {
        // Runs only once postAdapter exists. The position goes through getPostAt, so ad rows are
        // accounted for.
        if (postAdapter != null) {
            MubPost post = getPostAt(position);
            // A failed lookup, such as a stale position after a refresh, opens nothing.
            if (post == null) {
                return;
            }

            // The post is kept in pendingBundle, then shown behind an interstitial if one is
            // loaded, or opened at once otherwise.
            pendingBundle = postToBundle(post);

            if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
                ((MyMainActivity) requireActivity()).showInterstitialAd();
            } else {

                openPostDetail(pendingBundle);
            }
        }
    }

}
