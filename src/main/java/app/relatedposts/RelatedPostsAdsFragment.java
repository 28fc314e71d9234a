/*
 * Shows a list of related posts, optionally mixed with MoPub native ads, together with one banner
 * from the configured ad network. onViewCreated builds the PostListAdapter and the banner, and
 * wraps the adapter in a MoPubRecyclerAdapter when native ads are enabled. It then starts the
 * RelatedPostsViewModel and observes its posts and two WorkManager tags. A click maps the shown
 * position, which can count ad slots, back to the post, packs the post into a Bundle and opens a
 * detail screen chosen by its format and its web and iframe flags. The preference listener lives
 * from onResume to onDestroyView, and related-post work is cancelled on a fresh onCreate and in
 * onDestroy.
 */
package app.relatedposts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.R;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import adapters.PostListAdapter;
import app.posts.VideoDetailBaseFragment;
import app.mub.adapter.BundleIntents;
import listeners.ScreenClickListener;
import com.soldenix.app.posts.model.PostItem;
import app.dispatch.PostsObserver;
import app.prefs.PreferenceChangeListener;
import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import viewmodels.RelatedPostsViewModel;

import java.util.EnumSet;

public class RelatedPostsAdsFragment extends VideoDetailBaseFragment implements PostListAdapter.PostClickListener {

    public static final int DEFAULT_MODE = 0;

    public PostListAdapter postAdapter;
    /**
     * Set in onViewCreated when native ads are enabled; while it is non-null, positions reported
     * by the list include ad slots and must pass through getOriginalPosition before indexing
     * postAdapter.
     */
    public MoPubRecyclerAdapter recyclerAdapter;

    /**
     * At most one of these three banners is created per setupAds call, picked by
     * AppConfig.getBannerAdNetwork().
     */
    public com.google.android.gms.ads.AdView admobBannerView;
    public AdView facebookBannerView;
    public MoPubView mopubBannerView;

    /**
     * Set in onAttach only when the host context implements PostOpenListener, otherwise it stays
     * null.
     */
    public PostOpenListener listener;
    /**
     * Registered in onResume and unregistered in onDestroyView, so it keeps listening while the
     * fragment is paused.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    public RelatedPostsViewModel viewModel;

    public RequestParameters requestParameters;

    public RelatedPostsAdsFragment() {
    }

    @Override
    public void onDestroyView() {
        // Nulling the adapter after destroy makes later position lookups fall back to the raw
        // position.
        if (recyclerAdapter != null) {
            recyclerAdapter.destroy();
            recyclerAdapter = null;
        }

        destroyAds();

        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    /**
     * Releases whichever banner views exist, empties the rectangle banner layout and hides its
     * container; any exception, such as a missing container view, is swallowed so view teardown
     * still completes.
     */
    public void destroyAds() {
        try {
            if (admobBannerView != null) {
                admobBannerView.destroy();
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            if (mopubBannerView != null) {
                mopubBannerView.destroy();
                mopubBannerView = null;
            }
            if (getView() != null) {
                RelativeLayout ads = getView().findViewById(R.id.bannerLayoutRectangle);
                if (ads != null) {
                    ads.removeAllViews();
                }
                getView().findViewById(R.id.bannerRectLayoutContainer).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    public final void setupAds() {
        // The early return matters because requireContext and requireActivity below throw when the
        // fragment is not attached.
        if (!isAdded() || isDetached()) {
            return;
        }

        // Banners are shown only to users without a subscription and only when AppUtils.canShowAds
        // allows it.
        boolean showAds = !AppPrefs.hasSubscription(requireContext()) && AppUtils.canShowAds(requireActivity());
        if (showAds) {
            Context context = requireContext();
            View rootView = getView();
            // A network string matching none of the cases creates no banner.
            switch (AppConfig.getBannerAdNetwork()) {
                case "admob":
                    admobBannerView = new com.google.android.gms.ads.AdView(context);
                    AdLoader.loadAdmobBanner(context, rootView, admobBannerView,
                            AppConfig.getAdmobBannerId());
                    break;
                case "facebook":
                    // The Facebook banner uses the fixed rectangle size of height 250.
                    facebookBannerView = new AdView(
                            context, AppConfig.getFacebookBannerId(), AdSize.RECTANGLE_HEIGHT_250);
                    AdLoader.loadFacebookBanner(context, rootView, facebookBannerView);
                    break;
                case "mopub":
                    mopubBannerView = new MoPubView(context);
                    AdLoader.loadMopubBanner(context, rootView, mopubBannerView,
                            AppConfig.getMopubBannerId());
                    break;
            }
        }
    }

    @Override
    public void onPostClick(int position) {
        PostItem item = null;
        try {
            // With native ads an ad can sit among the posts; if one occupies shown position 2, a
            // click at shown position 3 maps to post 2. Any lookup failure leaves item null and
            // the click is ignored.
            item = postAdapter.differ.getItem(recyclerAdapter != null ? recyclerAdapter.getOriginalPosition(position) : position);
        } catch (Exception ignored) {
        }
        if (item == null) {
            return;
        }

        Bundle extras = buildPostBundle(item);
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", extras);
        // goHome comes from the base fragment and is passed on to the opened detail screen.
        intent.putExtra("is_go_home", goHome);
        Context ctx;
        // Routing: non-video posts open PostDetailActivity, video without web or iframe opens the
        // Exo player, web or iframe video with an inline URL goes to the listener or the YouTube
        // screen, and other web or iframe video opens the web player.
        if (item.format.equalsIgnoreCase("video")) {
            if (item.web == 1 || item.iframe == 1) {
                if (AppUtils.isInlineVideoUrl(item.videoUrl)) {
                    // A host without PostOpenListener gets the YouTube screen in its place.
                    if (listener == null) {
                        intent.setClass(requireContext(), VideoPostDetailYoutubeActivity.class);
                        // This branch uses startPostDetailActivity instead of the start-and-finish
                        // steps at the end of the method.
                        startPostDetailActivity(requireActivity(), intent, extras);
                        return;
                    }
                    listener.openVideoWeb(extras);
                    return;
                }
                ctx = requireContext();
                intent.setClass(ctx, VideoPostDetailWebActivity.class);
            } else {
                ctx = requireContext();
                intent.setClass(ctx, VideoPostDetailExoActivity.class);
            }
        } else {
            ctx = requireContext();
            intent.setClass(ctx, PostDetailActivity.class);
        }

        // The detail screen replaces the current activity: it is started, both transitions use
        // R.anim.stay, and the current activity finishes.
        Activity activity = requireActivity();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }

    @Override
    public void onPostFavoriteClick(int position) {
        PostItem item = null;
        try {
            item = postAdapter.differ.getItem(recyclerAdapter != null ? recyclerAdapter.getOriginalPosition(position) : position);
        } catch (Exception ignored) {
        }
        if (item == null) {
            return;
        }

        Bundle extras = buildPostBundle(item);
        // A favorite click opens a bottom sheet built from the same bundle instead of leaving the
        // screen.
        RelatedPostSheetFragment fragment = RelatedPostSheetFragment.newInstance(extras);
        fragment.show(getFragmentManager(), fragment.TAG);
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed here; the other banner types get no pause or
        // resume calls.
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);

        if (admobBannerView != null) {
            admobBannerView.resume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadMoreButton is a field of the base fragment; the click handler receives this
        // fragment.
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new ScreenClickListener(this));

        postAdapter = new PostListAdapter(requireContext(), this);
        // The banner is set up before the list, and independently of whether native ads are
        // enabled.
        setupAds();

        boolean mopubEnabled = AppConfig.isNativeAdsEnabled(requireContext());
        if (mopubEnabled) {
            // Falls back to the plain adapter if the native ad setup fails; the view model is set up either way.
            nativeAds:
            {
                try {
                    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                            RequestParameters.NativeAdAsset.TITLE,
                            RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.ICON_IMAGE,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                    );
                    // Requests no location, empty keywords and only the five listed assets.
                    requestParameters = new RequestParameters.Builder().location(null).keywords("").desiredAssets(desiredAssets)
                            .build();
                    // Server positioning takes the ad slot positions from the ad server instead of
                    // fixed indices.
                    MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning = new MoPubNativeAdPositioning.MoPubServerPositioning();
                    recyclerAdapter = new MoPubRecyclerAdapter(requireActivity(), postAdapter, moPubServerPositioning);

                    FacebookAdRenderer.FacebookViewBinder viewBinderFB = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                            .textId(R.id.native_ad_body)
                            .mediaViewId(R.id.native_ad_media)
                            .adIconViewId(R.id.native_ad_icon)
                            .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                            .advertiserNameId(R.id.native_ad_title)
                            .callToActionId(R.id.native_ad_call_to_action)
                            .build();
                    GooglePlayServicesViewBinder admobViewBinder = new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                            .mediaLayoutId(R.id.native_media_layout)
                            .iconImageId(R.id.native_icon_image)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .callToActionId(R.id.native_cta)
                            .build();
                    ViewBinder viewBinderMP = new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .mainImageId(R.id.native_main_image)
                            .iconImageId(R.id.native_icon_image)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();
                    MoPubStaticNativeAdRenderer mopubNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinderMP);

                    FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinderFB);
                    GooglePlayServicesAdRenderer admobAdRenderer = new GooglePlayServicesAdRenderer(admobViewBinder);

                    // Registering one renderer per network lets ads from each network be drawn in
                    // their own layout.
                    recyclerAdapter.registerAdRenderer(facebookAdRenderer);
                    recyclerAdapter.registerAdRenderer(admobAdRenderer);
                    recyclerAdapter.registerAdRenderer(mopubNativeAdRenderer);

                    setupRelatedList(recyclerAdapter);
                } catch (Exception ignored) {
                    // If native ad setup fails, the list uses the plain adapter and the labeled
                    // break skips loading ads.
                    setupRelatedList(postAdapter);
                    break nativeAds;
                }

                // Loading ads has its own try block, so a failure here leaves the list already set
                // up with the ad adapter.
                try {
                    if (recyclerAdapter != null) {
                        String mopubID = AppConfig.getMopubNativeId();
                        if (requestParameters != null) {
                            recyclerAdapter.loadAds(mopubID, requestParameters);
                        } else {
                            recyclerAdapter.loadAds(mopubID);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            setupRelatedList(postAdapter);
        }

        // The provider is scoped to this fragment, so this returns the same view model instance
        // created in onCreate.
        viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
        // getPostsSource comes from the base fragment; the source is assigned before
        // loadInitialPosts so the first load uses it.
        viewModel.source = getPostsSource();
        viewModel.loadInitialPosts();
        viewModel.observeWork();

        // All three observers use the view lifecycle, so they stop when the view is destroyed even
        // if the fragment lives on; type 0 receives the posts and type 1 the load-more work state.
        viewModel.posts.observe(getViewLifecycleOwner(), new RelatedPostsObserver(this, 0));
        // The refresh work tag is handled by PostsObserver, while the load-more tag below uses
        // RelatedPostsObserver.
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_video_refresh_work").observe(getViewLifecycleOwner(), new PostsObserver(this));
        viewModel.workManager.getWorkInfosByTagLiveData("related_video_post_load_more_work").observe(getViewLifecycleOwner(), new RelatedPostsObserver(this, 1));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement PostOpenListener makes the cast throw; the exception
            // is swallowed and listener stays null.
            listener = (PostOpenListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment cancels the related-post work still left from an earlier one.
        viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
        // A null savedInstanceState means a new fragment rather than a restore, so only then is
        // leftover work cancelled.
        if (savedInstanceState == null && viewModel != null) {
            viewModel.cancelWork();
        }
    }

    /**
     * viewModel is set from onCreate on.
     */
    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.cancelWork();
        }
        super.onDestroy();
    }

    /**
     * Copies the post fields into a Bundle under fixed keys; the int flags iframe and web become
     * booleans that are true only for the value 1, so iframe 0 or 2 gives is_iframe false.
     */
    public Bundle buildPostBundle(PostItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", item.postId);
        bundle.putString("title", item.title);
        bundle.putString("date", item.date);
        bundle.putLong("date_millis", item.dateMillis);
        bundle.putString("content", item.content);
        bundle.putString("format", item.format);
        bundle.putString("posta", item.posta);
        bundle.putString("thumb", item.thumb);
        bundle.putString("thumbFull", item.thumbFull);
        bundle.putString("videoUrl", item.videoUrl);
        bundle.putString("x_stream_data", item.xStreamData);
        bundle.putString("b_url", item.bUrl);
        bundle.putString("b_categories", item.bCategories);
        bundle.putString("b_tags", item.bTags);
        bundle.putBoolean("is_iframe", item.iframe == 1);
        bundle.putBoolean("is_web", item.web == 1);

        return bundle;
    }

    /**
     * Removes the banner while banners are hidden for a while (is_temporary_hide_banner).
     */
    public void hideBanners() {
        // Delegates fully to destroyAds, so banners return only through another setupAds call.
        destroyAds();
    }

    /**
     * Lets the host activity open inline web videos itself instead of the fragment starting the
     * YouTube screen.
     */
    public interface PostOpenListener {

        void openVideoWeb(Bundle bundle);
    }

}
