/*
 * Shows a related-posts list on a post detail screen, with optional banner and native ads, and
 * opens a chosen post in a detail activity, in the host activity or in a bottom sheet.
 * onViewCreated builds the list adapter and loads a banner. It then may wrap the adapter in a
 * MoPub native-ad adapter, creates the view model and wires three observers: paged posts and
 * load-more work go to PostsObserver, and refresh work goes to FragmentEventListener. Ads are
 * paused and resumed with the fragment and torn down in onDestroyView, while view-model work is
 * cancelled in onDestroy. Clicks arrive through the adapter's PostClickListener callbacks, which
 * look up the item and pack it with buildArguments.
 */
package app.muv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import listeners.FragmentEventListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.R;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import app.viewmodel.MuvRelatedPostsViewModel;
import app.adapter.MuvRelatedPostsAdapter;
import app.mub.adapter.BundleIntents;
import app.model.PostItem;
import app.posts.VideoDetailBaseFragment;
import app.listener.RelatedLoadMoreClickListener;

import java.util.EnumSet;

public class RelatedPostsFragment extends VideoDetailBaseFragment implements MuvRelatedPostsAdapter.PostClickListener {
    public static final int NO_FLAG = 0;

    /**
     * Implemented by a host activity that wants to show YouTube posts itself instead of having
     * this fragment start a new activity.
     */
    public interface PostOpenListener {
        void onPostOpen(Bundle extras);
    }

    /**
     * Stays null when the host context does not implement PostOpenListener; openPost then falls
     * back to starting the YouTube activity.
     */
    public PostOpenListener listener;
    /**
     * The plain related-posts adapter; it is also the source of items for openPost and
     * openPostSheet even when the list shows the ad-wrapping adapter.
     */
    public MuvRelatedPostsAdapter adapter;

    public MuvRelatedPostsViewModel viewModel;

    public RequestParameters adParameters;
    /**
     * Non-null only after the native-ad setup in onViewCreated gets as far as its construction;
     * onDestroyView destroys and clears it.
     */
    public MoPubRecyclerAdapter recyclerAdapter;
    public com.google.android.gms.ads.AdView admobBanner;
    public AdView facebookBanner;
    public MoPubView mopubBanner;

    /**
     * Kept as one final instance so that the listener unregistered in onDestroyView is the same
     * object that onResume registered.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    public RelatedPostsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ClassCastException from a host without the interface is swallowed, so attaching
            // never fails on it.
            listener = (PostOpenListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null && viewModel != null) {
            viewModel.cancelWork();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        // loadMoreButton is a base-class field; it is bound here before the adapter exists, and
        // the click listener receives this fragment.
        loadMoreButton.setOnClickListener(new RelatedLoadMoreClickListener(this));

        adapter = new MuvRelatedPostsAdapter(requireActivity(), this);
        // Runs after the view exists, because showBannerAd needs requireView() for the ad loaders.
        showBannerAd();

        // The label lets the catch block leave the native-ad branch and skip loadAds once the list
        // has fallen back to the plain adapter.
        nativeAds:
        if (AppConfig.isShowNativePostDetailYt(requireContext())) {
            try {
                FragmentActivity activity = requireActivity();
                MuvRelatedPostsAdapter relatedPostsAdapter = adapter;

                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

                adParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // The MoPub adapter wraps the related-posts adapter and inserts ad rows at
                // positions given by server positioning, so the list is set up with this wrapper
                // instead of the plain adapter.
                recyclerAdapter = new MoPubRecyclerAdapter(activity, relatedPostsAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

                FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                        .textId(R.id.native_ad_body)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .advertiserNameId(R.id.native_ad_title)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build());

                GooglePlayServicesViewBinder googlePlayServicesViewBinder = new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .callToActionId(R.id.native_cta)
                        .build();

                GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(googlePlayServicesViewBinder);

                ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build();

                MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

                // Three renderers are registered, one per layout: Facebook, Google Play Services
                // and MoPub static native ads.
                recyclerAdapter.registerAdRenderer(facebookAdRenderer);
                recyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
                recyclerAdapter.registerAdRenderer(staticNativeAdRenderer);

                // Any exception up to here falls through to the catch block, which shows the plain
                // adapter so the related posts still appear without native ads.
                setupRelatedList(recyclerAdapter);
            } catch (Exception ignored) {
                setupRelatedList(adapter);
                break nativeAds;
            }
            // Ad loading is wrapped separately, so a failure here leaves the wrapped list in place
            // without ads.
            try {
                if (recyclerAdapter != null) {
                    String adUnitId = AppConfig.getMopubNativeIdPostDetail();
                    if (adParameters != null) {
                        recyclerAdapter.loadAds(adUnitId, adParameters);
                    } else {
                        recyclerAdapter.loadAds(adUnitId);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            setupRelatedList(adapter);
        }

        viewModel = new ViewModelProvider(this).get(MuvRelatedPostsViewModel.class);
        // Arguments are assigned before init and refresh, which suggests the view model reads them
        // there; keep that order.
        viewModel.arguments = requireArguments();
        viewModel.init();
        viewModel.refresh();
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added anew if the view is recreated.
        viewModel.postList.observe(getViewLifecycleOwner(), new PostsObserver(this, 0));
        viewModel.workManager.getWorkInfosByTagLiveData("related_muv_post_refresh_work").observe(getViewLifecycleOwner(), new FragmentEventListener(this));
        // Kind 1 makes PostsObserver treat these work infos as load-more progress and toggle the
        // load-more state.
        viewModel.workManager.getWorkInfosByTagLiveData("related_muv_post_load_more_work").observe(getViewLifecycleOwner(), new PostsObserver(this, 1));
    }

    /**
     * Releases whichever banner showBannerAd created, then empties the rectangle banner layout and
     * hides its container. Any exception, including a missing container view, is swallowed so
     * teardown continues.
     */
    public void destroyAds() {
        try {
            if (admobBanner != null) {
                admobBanner.destroy();
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (mopubBanner != null) {
                mopubBanner.destroy();
                mopubBanner = null;
            }
            // Without a view there is no layout to clear, so only the banner objects are
            // destroyed.
            if (getView() != null) {
                RelativeLayout bannerLayout = getView().findViewById(R.id.bannerLayoutRectangle);
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
                getView().findViewById(R.id.bannerRectLayoutContainer).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // The ad wrapper is destroyed and nulled before the banners. This also removes the
        // preference listener that onResume registers.
        if (recyclerAdapter != null) {
            recyclerAdapter.destroy();
            recyclerAdapter = null;
        }
        destroyAds();
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling in onDestroy rather than onDestroyView lets the work keep running across view
        // recreation while the fragment itself lives.
        if (viewModel != null) {
            viewModel.cancelWork();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
        // Resume and pause are forwarded only to the AdMob banner; the Facebook and MoPub banners
        // get no lifecycle calls here.
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    public final void showBannerAd() {
        // Returns early when the fragment is not attached or is being removed, since
        // requireContext and requireView would throw.
        if (!isAdded() || isRemoving()) {
            return;
        }
        // Banners appear only when the user has no subscription and AppUtils.canShowAds allows ads
        // for this activity.
        boolean showAds = !AppPrefs.hasSubscription(requireContext())
                && AppUtils.canShowAds(requireActivity());
        if (showAds) {
            Context context = requireContext();
            View rootView = requireView();

            String networkName = AppConfig.getDefaultBannerAdsRectanglePostDetailYt();

            // The configured network picks the banner type; a name other than admob, facebook or
            // mopub shows no banner.
            switch (networkName) {
                case "admob":
                    admobBanner = new com.google.android.gms.ads.AdView(context);
                    String bannerUnitId = AppConfig.getAdmobBannerIdRectanglePostDetail();
                    AdLoader.loadAdmobBanner(context, rootView, admobBanner, bannerUnitId);
                    break;
                case "facebook":
                    bannerUnitId = AppConfig.getFacebookBannerIdRectanglePostDetail();
                    // Facebook takes the unit id in its constructor, and the size is the 250-high
                    // rectangle; the other two networks get the id in the loader call.
                    facebookBanner = new AdView(context, bannerUnitId, AdSize.RECTANGLE_HEIGHT_250);
                    AdLoader.loadFacebookBanner(context, rootView, facebookBanner);
                    break;
                case "mopub":
                    mopubBanner = new MoPubView(context);
                    bannerUnitId = AppConfig.getMopubBannerIdRectanglePostDetail();
                    AdLoader.loadMopubBanner(context, rootView, mopubBanner, bannerUnitId);
                    break;
            }
        }
    }

    @Override
    public void openPost(int position) {
        PostItem item = null;
        try {
            // An out-of-range position or a missing adapter throws here and is swallowed, leaving
            // item null so the click does nothing.
            item = adapter.differ.getItem(position);
        } catch (Exception ignored) {
        }
        if (item == null) {
            return;
        }

        Bundle bundle = buildArguments(item);
        // The bundle from buildArguments travels under the "i_bundle" key, and is_go_home carries
        // the base-class flag along.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        intent.putExtra("is_go_home", isGoHome);

        Class<?> activityClass;
        Context context = null;

        // Non-video posts open PostDetailActivity. Video posts flagged as neither web nor iframe
        // open the Exo activity. Other videos go to the host listener when
        // AppUtils.isYoutubeUrl accepts their URL, with no new activity started; a host without
        // the listener gets the YouTube activity instead. All remaining videos open the web
        // activity.
        if (item.format.equalsIgnoreCase("video")) {
            // Example: format "Video" with web 0 and iframe 0 matches this case-insensitive check
            // and opens the Exo activity; web 1 with a YouTube URL goes to the listener if the
            // host set one.
            if (item.web != 1 && item.iframe != 1) {
                context = requireContext();
                activityClass = MuvPostDetailExoActivity.class;
            } else if (AppUtils.isYoutubeUrl(item.videoUrl) && listener == null) {
                context = requireContext();
                activityClass = MuvPostDetailYoutubeActivity.class;
            } else if (AppUtils.isYoutubeUrl(item.videoUrl)) {
                // Returns before the activity finish below, so the current screen stays and the
                // host decides how to show the post.
                listener.onPostOpen(bundle);
                return;
            } else {
                context = requireContext();
                activityClass = MuvPostDetailWebActivity.class;
            }
        } else {
            context = requireContext();
            activityClass = PostDetailActivity.class;
        }
        intent.setClass(context, activityClass);
        Activity activity = requireActivity();
        // The stay animations stop the usual transition, and finishing this activity means the new
        // detail screen replaces the current one instead of stacking on it.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }

    /**
     * Shows the same post data as openPost, but in a bottom sheet over this screen without leaving
     * it.
     */
    @Override
    public void openPostSheet(int position) {
        PostItem item = null;
        try {
            item = adapter.differ.getItem(position);
        } catch (Exception ignored) {
        }
        if (item == null) {
            return;
        }
        Bundle bundle = buildArguments(item);
        PostBottomSheetFragment bottomSheet = PostBottomSheetFragment.newInstance(bundle);
        // The child fragment manager ties the sheet to this fragment, so it goes away with it.
        bottomSheet.show(getChildFragmentManager(), bottomSheet.getTag());
    }

    /**
     * Packs a post into the Bundle that both openPost and openPostSheet pass on. Some keys differ
     * from field names, such as b_url for url and x_stream_data for xStreamData.
     */
    public final Bundle buildArguments(PostItem item) {
        Bundle args = new Bundle();
        args.putString("post_id", item.postId);
        args.putString("title", item.title);
        args.putString("date", item.date);
        args.putLong("date_millis", item.dateMillis);
        args.putString("content", item.content);
        args.putString("format", item.format);
        args.putString("posta", item.posta);
        args.putString("thumb", item.thumb);
        args.putString("thumbFull", item.thumbFull);
        args.putString("videoUrl", item.videoUrl);
        args.putString("x_stream_data", item.xStreamData);
        args.putString("b_url", item.url);
        args.putString("b_categories", item.categories);
        args.putString("b_tags", item.tags);
        // Only the value 1 becomes true: web 1 gives is_web true, while 0 or 2 give false.
        args.putBoolean("is_web", item.web == 1);
        args.putBoolean("is_iframe", item.iframe == 1);
        return args;
    }
}
