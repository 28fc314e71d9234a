package app.mub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.R;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

import app.mub.adapter.BundleIntents;
import app.mub.adapter.VideoPostAdapter;
import app.posts.VideoDetailBaseFragment;
import listeners.ScreenClickListener;
import mubmodel.VideoPost;
import app.dispatch.PostsObserver;
import app.prefs.PreferenceChangeListener;
import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import viewmodels.MubRelatedPostsViewModel;

/**
 * Shows related posts with optional banner and native ads. A click opens the post's detail screen
 * and finishes this activity. A long press hands the post to a MubPostSheetFragment instead.
 */
public class RelatedPostsFragment extends VideoDetailBaseFragment implements VideoPostAdapter.VideoPostListener {

    public static final int      DEFAULT_VALUE     = 0;
    public MubRelatedPostsViewModel       viewModel;
    public       VideoPostAdapter    adapter;

    // AdMob Banner ads
    public com.google.android.gms.ads.AdView admobView;

    // Facebook Banner ads
    public AdView facebookAdView;

    // MoPub Banner ads
    public MoPubView mopubView;

    // MoPub native ads
    public MoPubRecyclerAdapter recyclerAdapter;

    public RequestParameters adRequestParameters;

    public PostBundleListener listener;

    /**
     * This is a single final instance because onResume registers it and onDestroyView
     * unregisters it, and unregistering needs the same object that was registered.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PreferenceChangeListener(this);

    public interface PostBundleListener {
        void onPostBundle(Bundle bundle);
    }

    @Override
    public void onDestroy() {
        // Cancel refresh work
        if (viewModel != null) {
            // viewModel is only assigned in onViewCreated, so it is null if the view was never
            // created.
            viewModel.cancelRefreshWork();
        }

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // This is nulled after destroy so a repeated call does not destroy it a second time.
        if (recyclerAdapter != null) {
            recyclerAdapter.destroy();
            recyclerAdapter = null;
        }
        destroyAds();
        // This pairs with the registration in onResume.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    // Destroy Ads
    public void destroyAds() {
        // Every teardown step shares one try, so an exception in an earlier step skips the ones
        // after it.
        try {
            if (admobView != null) admobView.destroy();

            if (facebookAdView != null) {
                facebookAdView.destroy();
                facebookAdView = null;
            }

            if (mopubView != null){
                mopubView.destroy();
                mopubView = null;
            }
            // Hide Rect Banner Layout
            if (getView() != null) {
                RelativeLayout bannerLayout = getView().findViewById(R.id.bannerLayoutRectangle);
                if (bannerLayout != null) bannerLayout.removeAllViews();
                getView().findViewById(R.id.bannerRectLayoutContainer).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Avoid crash
        }
    }

    // Load Banner Ads
    public final void loadBannerAd() {
        // Nothing loads unless the fragment is added and not being removed. MubGridRefreshRunnable
        // checks the same pair before opening a pending menu item.
        if (!isAdded() || isRemoving()) {
            return;
        }

        // Check if If has Subscription
        boolean hasSubscription = AppPrefs.hasSubscription(requireContext());

        // Load Ads when Configured
        boolean showAds = !hasSubscription && AppUtils.canShowAds(requireActivity());

        // Check if need to load ads
        if (showAds) {

            // Context
            Context context = requireContext();

            // View
            View view = requireView();

            // get Banner Type
            String bannerAdType = AppConfig.getDefaultBannerAdsRectanglePostDetailYt();

            // Check banner type
            switch (bannerAdType) {
                case "admob":
                    // AdMob Banner views
                    // Create the adView
                    admobView = new com.google.android.gms.ads.AdView(context);

                    // Admob BannerId
                    String admobBannerId = AppConfig.getAdmobBannerIdRectanglePostDetail();

                    // Load AdMob ads
                    AdLoader.loadAdmobBanner(context, view, admobView, admobBannerId);
                    break;

                case "mopub":
                    // MoPub Banner views
                    // Create the MoPub View
                    mopubView = new MoPubView(context);

                    // MoPub BannerId
                    String mopubBannerId = AppConfig.getMopubBannerIdRectanglePostDetail();

                    // Load MoPub ads
                    AdLoader.loadMopubBanner(context, view, mopubView, mopubBannerId);
                    break;

                case "facebook":
                    // Facebook Banner views
                    // Facebook BannerId
                    String facebookBannerId = AppConfig.getFacebookBannerIdRectanglePostDetail();

                    // The Facebook view takes its placement id and size when constructed, while
                    // the AdMob and MoPub views get their ids through AdLoader.
                    AdSize rectangleHeight = AdSize.RECTANGLE_HEIGHT_250;

                    // Create the Facebook view
                    facebookAdView = new com.facebook.ads.AdView(context, facebookBannerId, rectangleHeight);

                    // Load Facebook ads
                    AdLoader.loadFacebookBanner(context, view, facebookAdView);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Get clicked item from position
        VideoPost item = null;
        try {
            // Lookup errors, such as an out-of-range position, leave item null, and the click is
            // then ignored.
            item = adapter.differ.getItem(position);
        } catch (Exception e) {
        }

        // Validate object
        if (item == null) return;

        // Start next Activity
        Bundle bundle = buildPostBundle(item);
        // The whole bundle travels under the single key i_bundle, so receivers must read it from
        // there.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);

        // Extra
        intent.putExtra("is_go_home", isGoHome);

        // Context
        Context context;

        // Activity Class
        Class<?> activityClass;

        // IS Video
        if (item.format.equalsIgnoreCase("video")) {
            // Web and iframe videos use the web activity, other videos the Exo activity, and
            // non-video formats PostDetailActivity.
            if (item.isWeb == 1 || item.isIframe == 1) {
                String videoUrl = item.videoUrl;

                // Check if YouTube URL
                if (AppUtils.isYoutubeUrl(videoUrl) && listener != null) {
                    // YouTube video URLs go to the host through the listener instead of starting
                    // an activity, so this activity is not finished on that path.
                    listener.onPostBundle(bundle);
                    return;
                }

                // Context
                context = requireContext();

                // Activity Class
                activityClass = MubPostDetailWebActivity.class;
                // A host without the listener opens YouTube URLs in the YouTube activity.
                if (AppUtils.isYoutubeUrl(videoUrl)) {
                    activityClass = MubPostDetailYoutubeActivity.class;
                }
            } else {
                // Context
                context = requireContext();

                // Activity Class
                activityClass = MubPostDetailExoActivity.class;
            }
        } else {
            // Context
            context = requireContext();

            // Activity Class
            activityClass = PostDetailActivity.class;
        }

        // Set Class
        intent.setClass(context, activityClass);

        // Activity
        Activity activity = requireActivity();

        // Start Activity
        activity.startActivity(intent);

        // Transition and finish
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        // The current activity finishes right after starting the next one, so detail screens
        // replace each other instead of stacking. Both transitions use R.anim.stay.
        activity.finish();
    }

    @Override
    public void onItemLongClick(int position) {
        // Get clicked item from position
        VideoPost item = null;
        try {
            item = adapter.differ.getItem(position);
        } catch (Exception e) {
        }

        // Validate object
        if (item == null) return;

        // Build Bundle
        Bundle bundle = buildPostBundle(item);

        // Build MubPostSheetFragment and pass the bundle
        MubPostSheetFragment postSheet = MubPostSheetFragment.newInstance(bundle);

        // Load detail in Dialog
        postSheet.show(getChildFragmentManager(), postSheet.getTag());
    }

    // Build Post Bundle
    public final Bundle buildPostBundle(VideoPost item) {
        // Bundle
        Bundle bundle = new Bundle();

        // Put values to bundle
        bundle.putString("post_id", item.postId);
        // These key names are the contract with whatever reads the bundle, so renaming one
        // silently drops that value on the reading side.
        bundle.putString("title", item.title);
        bundle.putString("date", item.date);
        bundle.putLong("date_millis", item.dateMillis);
        bundle.putString("content", item.content);
        bundle.putString("format", item.format);
        bundle.putString("posta", item.posta);
        bundle.putString("thumb", item.thumb);
        bundle.putString("thumbFull", item.thumbFull);
        bundle.putString("videoUrl", item.videoUrl);
        bundle.putString("x_stream_data", item.streamData);
        bundle.putString("b_url", item.url);
        bundle.putString("b_categories", item.categories);
        bundle.putString("b_tags", item.tags);

        // Add extra Data
        bundle.putBoolean("is_web", item.isWeb == 1);
        // isWeb and isIframe are int flags, and only 1 counts as true. For example, 2 becomes
        // false.
        bundle.putBoolean("is_iframe", item.isIframe == 1);

        return bundle;
    }

    @Override
    public void onPause() {
        if (admobView != null) admobView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register preference Changed
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);

        if (admobView != null) admobView.resume();
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load More Layout
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        // Click LoadMore Button
        loadMoreButton.setOnClickListener(new ScreenClickListener(this));

        // Instantiate an adapter to the list
        adapter = new VideoPostAdapter(requireActivity(), this);

        // The banner loads after the adapter exists but before the list is wired to an adapter.
        loadBannerAd();

        //check if native ads is enabled
        nativeAds:
        if (AppConfig.isShowNativePostDetailYt(requireContext())) {
            // If building the MoPub adapter or any renderer throws, the list falls back to the
            // plain adapter without native ads.
            try {
                // activity
                FragmentActivity activity = requireActivity();

                // adapter
                VideoPostAdapter videoPostAdapter = adapter;

                // Set MoPubs 3rd party network assets you intend to use in your ad unit
                // Configure what fields this native ad will be showing
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                // Construct the RequestParameters object
                adRequestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // MoPubRecyclerAdapter
                recyclerAdapter = new MoPubRecyclerAdapter(activity, videoPostAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

                // Create a Facebook ad renderer passing in the renderer settings and the viewbinder, which describes what assets this native ad will plug into
                // Define the layout of the facebook native ad. Use the standard layout in this example.
                final FacebookAdRenderer.FacebookViewBinder fbViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                        .textId(R.id.native_ad_body)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .advertiserNameId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build();
                final com.mopub.nativeads.FacebookAdRenderer facebookAdRenderer = new com.mopub.nativeads.FacebookAdRenderer(fbViewBinder);

                // Use the viewbinder to construct the adMobRenderer.
                // Initialize the viewBinder
                final GooglePlayServicesViewBinder adMobViewBinder = new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .callToActionId(R.id.native_cta)
                        .build();
                final GooglePlayServicesAdRenderer adMobRenderer = new GooglePlayServicesAdRenderer(adMobViewBinder);

                // Use the viewbinder to construct the moPubRenderer.
                // Create a static native ad renderer and configure what assets this renderer will be
                // Initialize the viewBinder
                final ViewBinder moPubViewBinder = new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build();
                MoPubStaticNativeAdRenderer moPubRenderer = new MoPubStaticNativeAdRenderer(moPubViewBinder);

                // Facebook Ad Renderer
                recyclerAdapter.registerAdRenderer(facebookAdRenderer);
                // AdMob Ad Renderer
                recyclerAdapter.registerAdRenderer(adMobRenderer);
                // MoPub Ad Renderer
                recyclerAdapter.registerAdRenderer(moPubRenderer);
                // Setup the related pager
                setupRelatedList(recyclerAdapter);
            } catch (Exception e) {
                // Setup list using simple fragment and skip loading ads
                setupRelatedList(adapter);
                // This leaves the labeled if, so loadAds below never runs once setup has failed
                // and the plain adapter is in use.
                break nativeAds;
            }

            // Ad loading has its own try, so a failure here keeps the ad adapter already attached
            // to the list.
            try {
                if (recyclerAdapter != null) {
                    // Load ads into recyclerAdapter
                    String moPubAdUnitId = AppConfig.getMopubNativeIdPostDetail();
                    if (adRequestParameters != null) {
                        recyclerAdapter.loadAds(moPubAdUnitId, adRequestParameters);
                    } else {
                        recyclerAdapter.loadAds(moPubAdUnitId);
                    }
                }
            } catch (Exception e) {
                // Avoid un-necessary crash
            }

        } else {
            // Setup list using simple fragment as no ads
            setupRelatedList(adapter);
        }

        // Initialize the ViewModel
        viewModel = new ViewModelProvider(this).get(MubRelatedPostsViewModel.class);

        viewModel.params = requireArguments();

        // Cancel work and prune if need to
        viewModel.cancelWork();
        // Cancel and prune run before the observers below attach.
        viewModel.pruneWork();

        // The related posts go to the adapter; init starts fetching them.
        viewModel.init();
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> adapter.differ.submitList(posts));

        // Common observers
        // Observe work Status
        viewModel.workInfos.observe(getViewLifecycleOwner(), workInfos -> {
            // Validate Work Info list
            if (workInfos == null || workInfos.isEmpty()) return;

            MubRelatedPostsViewModel.hideLoadMoreWhenFinished(workInfos, loadMoreProgress);
        });

        // Observe refresh work
        viewModel.workManager.getWorkInfosByTagLiveData("related_mub_post_refresh_work").observe(getViewLifecycleOwner(), new PostsObserver(this));

        // Observe if Load more
        viewModel.workManager.getWorkInfosByTagLiveData("related_mub_post_load_more_work").observe(getViewLifecycleOwner(), workInfos -> {
            // Validate Work Info list
            if (workInfos == null || workInfos.isEmpty()) return;

            // WorkInfo
            WorkInfo workInfo = workInfos.get(0);

            // Check if its finished
            if (workInfo.getState().isFinished()) {
                // hide refresh bar
                if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.GONE);
            } else {
                // Show refresh bar
                if (loadMoreProgress != null) loadMoreProgress.setVisibility(View.VISIBLE);
            }
        });

    }

    // onAttach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is swallowed, so listener stays null when the host context does not
            // implement PostBundleListener.
            listener = (PostBundleListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel work if no saved instance
        if (savedInstanceState == null) {
            // Refresh work is cancelled only on a fresh start; with saved state, running work is
            // kept. This only has an effect if onViewCreated already assigned viewModel for this
            // instance.
            if (viewModel != null) viewModel.cancelRefreshWork();
        }
    }
}
