/*
 * Shows a paged list of related posts from PostsViewModel, optionally wrapped by a MoPub native-ad
 * adapter and topped by a rectangle banner from one configured network. onCreate cancels leftover
 * related-post work on a fresh start; onViewCreated creates the adapter, loads the banner, binds
 * the list and attaches the observers, with PostObserver feeding pages and load-more state and
 * FragmentEventListener watching refresh work. Taps go through getPostAt, which maps list
 * positions past ad rows, and then through buildPostArgs. Plain video posts may first show the
 * premium dialog and otherwise go to the host listener, while other posts start a detail activity
 * through startPostDetailActivity. onDestroyView cancels work and removes banners; onDestroy
 * releases the ad wrapper and the preference listener registered in onResume.
 */
package app.posts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import listeners.FragmentEventListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import com.soldenix.app.posts.adapter.PostsAdapter;
import com.soldenix.app.posts.listeners.LoadMoreClickListener;
import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.posts.viewmodel.PostsViewModel;
import app.prefs.PrefChangeListener;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.PostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.PostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.PostDetailYoutubeActivity;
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

/**
 * Related-posts list with an optional rectangle banner and optional native ads.
 */
public class RelatedPostsFragment extends VideoDetailBaseFragment
        implements PostsAdapter.PostsAdapterListener {

    /** Implemented by the host activity; receives taps on plain video posts. */
    public interface RelatedPostOpenListener {
        /**
         * Receives the args bundle for video posts whose web and iframe flags are both not 1, once
         * the premium dialog is not needed.
         */
        void onPostOpen(Bundle args);
    }

    public static final int NO_FLAGS = 0;

    /**
     * The same instance is returned in onCreate and onViewCreated by the fragment-scoped provider,
     * so the work cancelled in onCreate is that of the model the view observes.
     */
    public PostsViewModel viewModel;

    /**
     * Holds the paged posts that PostObserver submits; getPostAt reads posts back from its
     * postList.
     */
    public PostsAdapter adapter;

    /**
     * Stays null when the host doesn't implement RelatedPostOpenListener; onPostClick then opens
     * PostDetailExoActivity itself.
     */
    @Nullable public RelatedPostOpenListener openListener;

    /**
     * Non-null once native-ad setup has constructed it; getPostAt then translates every position
     * through it.
     */
    public MoPubRecyclerAdapter recyclerAdapter;

    @Nullable public RequestParameters adParameters;
    /**
     * At most one of the three banners is created per loadBannerAd call; destroyAdViews tears down
     * whichever exists.
     */
    public AdView facebookBanner;
    public MoPubView mopubBanner;
    public com.google.android.gms.ads.AdView admobBanner;

    /**
     * Registered in onResume and unregistered only in onDestroy, so it also hears preference
     * changes while the fragment is paused.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PrefChangeListener(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A failed cast is caught and openListener keeps its earlier value, which is null on a
        // fresh fragment.
        try {
            openListener = (RelatedPostOpenListener) context;
        } catch (Exception e) {
            // Host activity doesn't implement the open-listener.
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wire the load more button.
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
        // Adapter setup (with optional native-ad wrapper).
        adapter = new PostsAdapter(requireContext(), this);
        loadBannerAd();
        // Binds the list either way: to the ad wrapper when native ads are on and setup succeeds,
        // otherwise to the plain adapter.
        setupNativeAdIfEnabled(adapter);
        // ViewModel + observers.
        viewModel = new ViewModelProvider(this).get(PostsViewModel.class);
        viewModel.args = requireArguments();
        viewModel.init();
        viewModel.loadPosts();
        // Observers use the view's lifecycle owner, so they stop with the view and a recreated
        // view does not add a second set.
        viewModel.postsLiveData.observe(
                getViewLifecycleOwner(),
                new PostObserver(this, 0)
        );
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_refresh_work").observe(
                getViewLifecycleOwner(),
                new FragmentEventListener(this)
        );
        // The type 1 PostObserver shows the load more button as loading until the first WorkInfo
        // of this tag is succeeded, failed or cancelled, then sets it idle.
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_load_more_work").observe(
                getViewLifecycleOwner(),
                new PostObserver(this, 1)
        );
    }

    /**
     * Native ads follow isShowNativePostDetail; when it is off, or any step of building the
     * wrapper throws, the plain adapter is bound instead.
     */
    private void setupNativeAdIfEnabled(PostsAdapter innerAdapter) {
        if (AppConfig.isShowNativePostDetail(requireContext())) {
            try {
                // These five asset kinds are requested for every native ad the wrapper loads.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets =
                        EnumSet.of(
                                RequestParameters.NativeAdAsset.TITLE,
                                RequestParameters.NativeAdAsset.TEXT,
                                RequestParameters.NativeAdAsset.ICON_IMAGE,
                                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                adParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();
                // Server positioning lets the ad server decide where ad rows go, so adapter
                // positions stop matching post indexes; getPostAt maps them back.
                // The wrapper of an earlier view is released before it is replaced.
                if (recyclerAdapter != null) {
                    recyclerAdapter.destroy();
                }
                recyclerAdapter = new MoPubRecyclerAdapter(
                        requireActivity(),
                        innerAdapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                // Each renderer binds one ad network's native-ad fields into its own layout by
                // view ID, and all three are registered on the same wrapper.
                FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(
                                com.soldenix.R.layout.native_ad_facebook_modules)
                                .textId(com.soldenix.R.id.native_ad_body)
                                .mediaViewId(com.soldenix.R.id.native_ad_media)
                                .adIconViewId(com.soldenix.R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(com.soldenix.R.id.ad_choices_container)
                                .advertiserNameId(com.soldenix.R.id.native_ad_title)
                                .callToActionId(com.soldenix.R.id.native_ad_call_to_action)
                                .build());

                GooglePlayServicesAdRenderer googlePlayServicesAdRenderer =
                        new GooglePlayServicesAdRenderer(
                                new GooglePlayServicesViewBinder.Builder(com.soldenix.R.layout.native_ad_admob_modules)
                                        .mediaLayoutId(com.soldenix.R.id.native_media_layout)
                                        .iconImageId(com.soldenix.R.id.native_icon_image)
                                        .titleId(com.soldenix.R.id.native_title)
                                        .textId(com.soldenix.R.id.native_text)
                                        .callToActionId(com.soldenix.R.id.native_cta)
                                        .build());

                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                        new MoPubStaticNativeAdRenderer(
                                new ViewBinder.Builder(com.soldenix.R.layout.native_ad_static_mopub)
                                        .titleId(com.soldenix.R.id.native_title)
                                        .textId(com.soldenix.R.id.native_text)
                                        .mainImageId(com.soldenix.R.id.native_main_image)
                                        .iconImageId(com.soldenix.R.id.native_icon_image)
                                        .callToActionId(com.soldenix.R.id.native_cta)
                                        .privacyInformationIconImageId(com.soldenix.R.id.native_privacy_information_icon_image)
                                        .build());

                recyclerAdapter.registerAdRenderer(facebookAdRenderer);
                recyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
                recyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

                // The list is bound to the wrapper before ads are requested, and loadAds has its
                // own catch, so a failing ad request still leaves the list on the wrapper.
                setupRelatedList(recyclerAdapter);
                try {
                    if (recyclerAdapter != null) {
                        String nativeAdId = AppConfig.getMopubNativeIdPostDetail();
                        if (adParameters != null) {
                            recyclerAdapter.loadAds(nativeAdId, adParameters);
                        } else {
                            recyclerAdapter.loadAds(nativeAdId);
                        }
                    }
                } catch (Exception e) {
                    // Swallowed — native ad load failure is non-fatal.
                }
            } catch (Exception e) {
                // Anything thrown while building the parameters, wrapper or renderers ends here,
                // and the posts are shown through the plain adapter.
                setupRelatedList(innerAdapter);
            }
        } else {
            setupRelatedList(innerAdapter);
        }
    }

    /**
     * Loads a banner only while the fragment is added and not leaving, the user has no
     * subscription and the network is up; the network name comes from
     * getDefaultBannerAdsRectanglePostDetail, and an unknown name loads none. Example: "admob"
     * creates an AdMob AdView and passes it to AdLoader with the AdMob rectangle ID.
     */
    public final void loadBannerAd() {
        if (isAdded() && !isRemoving()) {
            if (!AppPrefs.hasSubscription(requireContext())
                    && AppUtils.isNetworkAvailable(requireContext())) {
                Context context = requireContext();
                View rootView = requireView();
                String backupAds = AppConfig.getDefaultBannerAdsRectanglePostDetail();
                switch (backupAds) {
                    case "admob":
                        admobBanner = new com.google.android.gms.ads.AdView(context);
                        AdLoader.loadAdmobBanner(
                                context,
                                rootView,
                                admobBanner,
                                AppConfig.getAdmobBannerIdRectanglePostDetail()
                        );
                        break;
                    case "mopub":
                        mopubBanner = new MoPubView(context);
                        AdLoader.loadMopubBanner(
                                context,
                                rootView,
                                mopubBanner,
                                AppConfig.getMopubBannerIdRectanglePostDetail()
                        );
                        break;
                    case "facebook":
                        // The Facebook AdView takes its ID and the 250-high rectangle size at
                        // construction, so AdLoader gets no ID for it.
                        facebookBanner = new AdView(
                                context,
                                AppConfig.getFacebookBannerIdRectanglePostDetail(),
                                AdSize.RECTANGLE_HEIGHT_250
                        );
                        AdLoader.loadFacebookBanner(
                                context,
                                rootView,
                                facebookBanner
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tap dispatch: plain video posts go to the premium dialog when required, otherwise to
     * the host activity's open-listener; all other posts start their detail activity.
     */
    @Override
    public void onPostClick(int position) {
        // getPostAt returns null for any failed mapping or lookup, so a bad position simply ends
        // the tap.
        PostItem postItem = getPostAt(position);
        if (postItem == null) {
            return;
        }
        Bundle args = buildPostArgs(postItem);
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", args);
        intent.putExtra("is_go_home", isGoHome);
        Class<?> target;
        // Format is compared ignoring case. Video with neither web nor iframe at 1 takes the
        // premium or host path; video with either flag at 1 opens the YouTube screen for YouTube
        // URLs, else PostDetailWebActivity; other formats open PostDetailActivity.
        if (postItem.format.equalsIgnoreCase("video")) {
            if (postItem.web != 1 && postItem.iframe != 1) {
                // The dialog needs both conditions. Example: a user with premium skips it even
                // when shouldShowInterstitial is true, and the post goes straight to the host.
                boolean needsAdShow = shouldShowInterstitial(args) && !AppPrefs.hasPremium(requireContext());
                if (needsAdShow) {
                    PremiumDialogFragment dialog = PremiumDialogFragment.newInstance(args);
                    dialog.show(getChildFragmentManager(), dialog.getTag());
                    return;
                }
                // Plain video without the dialog goes to the host; this fragment starts no
                // activity for it.
                // A host without the open-listener gets the player screen in its place.
                if (openListener == null) {
                    intent.setClass(requireContext(), PostDetailExoActivity.class);
                    startPostDetailActivity(requireActivity(), intent, args);
                    return;
                }
                openListener.onPostOpen(args);
                return;
            }
            // Only web or iframe videos have their URL checked here, so a YouTube URL with both
            // flags at 0 still takes the host path above.
            target = AppUtils.isYoutubeUrl(postItem.videoUrl)
                    ? PostDetailYoutubeActivity.class
                    : PostDetailWebActivity.class;
        } else {
            target = PostDetailActivity.class;
        }
        // Every target chosen here, like the fallback without a host listener, is started through
        // startPostDetailActivity.
        intent.setClass(requireContext(), target);
        startPostDetailActivity(requireActivity(), intent, args);
    }

    @Override
    public void onPostOptionsClick(int position) {
        // A failed lookup or a null item shows no sheet.
        PostItem postItem = getPostAt(position);
        if (postItem == null) {
            return;
        }
        Bundle args = buildPostArgs(postItem);
        CompactVideoContextSheet sheet = new CompactVideoContextSheet();
        sheet.setArguments(args);
        // getTag() is still null on a sheet not yet added, so it is shown without a tag; the child
        // fragment manager ties it to this fragment.
        sheet.show(getChildFragmentManager(), sheet.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
        // Only the AdMob banner is resumed and paused with the fragment.
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (admobBanner != null) {
            admobBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wrapper outlives onDestroyView; it is released when setupNativeAdIfEnabled replaces
        // it for a new view or here at the end.
        if (recyclerAdapter != null) {
            recyclerAdapter.destroy();
        }
        // getView() is null by now, so only the banner objects still held are destroyed.
        destroyAdViews();
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onDestroyView() {
        // viewModel is set from onCreate on.
        if (viewModel != null) {
            // Pending related-post work is cancelled whenever the view goes; the banners are
            // destroyed before super.onDestroyView while getView() still returns the view.
            viewModel.cancelWork();
        }
        // The banners go with the view; a new view loads its own.
        destroyAdViews();
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment cancels the related-post work still left from an earlier one.
        viewModel = new ViewModelProvider(this).get(PostsViewModel.class);
        // A restored fragment (non-null savedInstanceState) keeps its running work so the
        // recreated view can observe it.
        if (savedInstanceState == null && viewModel != null) {
            viewModel.cancelWork();
        }
    }

    /**
     * Destroys each banner that exists, clears the Facebook and MoPub references so a repeated
     * call skips them, then empties and hides the banner container when a view is present; an
     * exception at any step skips the rest.
     */
    public void destroyAdViews() {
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
            // The container is hidden even when no banner was loaded.
            View rootView = getView();
            if (rootView != null) {
                RelativeLayout bannerLayout = rootView.findViewById(
                        com.soldenix.R.id.bannerLayoutRectangle);
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
                rootView.findViewById(com.soldenix.R.id.bannerRectLayoutContainer)
                        .setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Swallowed — partial cleanup is acceptable.
        }
    }

    /** Defensive accessor: returns null when the lookup fails instead of throwing. */
    @Nullable
    public final PostItem getPostAt(int position) {
        try {
            // If a native-ad adapter is wrapping us, translate the position through it.
            int resolved = position;
            // With native ads, adapter positions count ad rows too, and getOriginalPosition maps
            // back to the post index. Example: one ad at position 2 makes a tap at position 3
            // resolve to post 2. A failed mapping gives null, as the raw position would be wrong.
            if (recyclerAdapter != null) {
                try {
                    resolved = recyclerAdapter.getOriginalPosition(position);
                } catch (Exception ignore) {
                    return null;
                }
            }
            // The outer catch also covers a lookup made before the adapter exists or past the
            // loaded posts.
            return adapter.postList.getItem(resolved);
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds the standard post-args bundle from a {@link PostItem}. Pure; no side effects. */
    public Bundle buildPostArgs(PostItem postItem) {
        // Uses the same keys as PostListFragment in a different order, which Bundle lookups don't
        // depend on; web and iframe are true only for exactly 1.
        Bundle args = new Bundle();
        args.putString("post_id", postItem.postId);
        args.putString("title", postItem.title);
        args.putString("date", postItem.date);
        args.putLong("date_millis", postItem.dateMillis);
        args.putString("content", postItem.content);
        args.putString("format", postItem.format);
        args.putString("posta", postItem.posta);
        args.putString("thumb", postItem.thumb);
        args.putString("thumbFull", postItem.thumbFull);
        args.putString("videoUrl", postItem.videoUrl);
        args.putString("x_stream_data", postItem.xStreamData);
        args.putString("b_url", postItem.bUrl);
        args.putString("b_categories", postItem.bCategories);
        args.putString("b_tags", postItem.bTags);
        args.putBoolean("is_iframe", postItem.iframe == 1);
        args.putBoolean("is_web", postItem.web == 1);
        return args;
    }
}
