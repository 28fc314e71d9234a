/*
 * Shows a paged list of posts from PostsViewModel, optionally wrapped by a MoPub native-ad adapter
 * and topped by a rectangle banner from one configured network. onCreate cancels leftover work on
 * a fresh start, and onViewCreated builds the adapter, loads the banner, binds the list and
 * observes the model, with PostObserver passing pages and load-more state back to the fragment. A
 * tap maps the list position past any ad rows, packs the post into an args bundle and picks a
 * screen from its format, its web and iframe flags and its video URL. YouTube web or iframe videos
 * go to the host when it listens, and the other screens are started directly while the current
 * activity is finished. onDestroyView cancels work and removes banners, and onDestroy releases the
 * ad wrapper and the preference listener registered in onResume.
 */
package app.posts;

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
import listeners.FragmentEventListener;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.R;
import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import com.soldenix.app.posts.adapter.PostsAdapter;
import com.soldenix.app.posts.listeners.LoadMoreClickListener;
import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.posts.viewmodel.PostsViewModel;
import app.prefs.PreferenceChangeListener;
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
 * Post list with an optional rectangle banner and optional native ads. Opening a post
 * starts its detail activity in place of the current one; YouTube posts go to the host.
 */
public class PostListFragment extends VideoDetailBaseFragment implements PostsAdapter.PostsAdapterListener {

    public static final int NO_FLAGS = 0;

    /** Implemented by the host activity; receives taps on YouTube video posts. */
    public interface PostListOpenListener {
        /**
         * Receives the same bundle buildPostArgs produces, and only for video posts whose web or
         * iframe flag is 1 and whose URL is a YouTube URL.
         */
        void onPostOpen(Bundle args);
    }

    /**
     * The provider scoped to this fragment returns the same instance in onCreate and
     * onViewCreated, so work cancelled in onCreate belongs to the model the view later observes.
     */
    public PostsViewModel viewModel;

    /**
     * Holds the paged posts: PostObserver submits each new page list to its postList, and the tap
     * handlers read posts back from it.
     */
    public PostsAdapter adapter;

    /**
     * Stays null when the host doesn't implement PostListOpenListener; onPostClick then starts the
     * YouTube detail screen itself.
     */
    @Nullable public PostListOpenListener openListener;

    /**
     * Non-null once native-ad setup has constructed it; while set, tap positions are translated
     * through it because ad rows shift the post indexes.
     */
    public MoPubRecyclerAdapter recyclerAdapter;

    @Nullable public RequestParameters adParameters;
    /**
     * At most one of the three banners is created per loadBannerAd call, chosen by the configured
     * network name; destroyAdViews tears down whichever exists.
     */
    public AdView facebookBanner;
    public MoPubView mopubBanner;
    public com.google.android.gms.ads.AdView admobBanner;

    /**
     * Registered in onResume and unregistered only in onDestroy, so it keeps hearing preference
     * changes while the fragment is paused.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PreferenceChangeListener(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A failed cast is caught and openListener keeps its earlier value, which is null on a
        // fresh fragment.
        try {
            openListener = (PostListOpenListener) context;
        } catch (Exception e) {
            // Host doesn't implement the open-listener.
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));

        // Created before the banner and list setup, because both the ad wrapper and the plain list
        // bind this same instance.
        adapter = new PostsAdapter(requireContext(), this);
        loadBannerAd();

        // With native ads enabled the list is bound to the MoPub wrapper around the adapter;
        // otherwise the adapter is bound directly and recyclerAdapter stays null, so positions are
        // used as they are.
        if (AppConfig.isShowNativePostDetailYt(requireContext())) {
            setUpRecyclerView(adapter);
        } else {
            setupRelatedList(adapter);
        }

        viewModel = new ViewModelProvider(this).get(PostsViewModel.class);
        viewModel.args = requireArguments();
        viewModel.init();
        viewModel.loadPosts();
        // Observers are tied to the view's lifecycle owner, so they stop when the view is
        // destroyed and a recreated view does not stack a second set on the same LiveData.
        viewModel.postsLiveData.observe(
                getViewLifecycleOwner(),
                new PostObserver(this, 0)
        );
        // Refresh work is watched by FragmentEventListener; load-more work goes to a type 1
        // PostObserver, which shows the load more button as loading until the first WorkInfo of
        // the tag reaches a finished state (succeeded, failed or cancelled).
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_refresh_work").observe(
                getViewLifecycleOwner(),
                new FragmentEventListener(this)
        );
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_load_more_work").observe(
                getViewLifecycleOwner(),
                new PostObserver(this, 1)
        );
    }

    /** Wraps the inner adapter with the MoPubRecyclerAdapter and registers three ad
     *  renderers; on failure the inner adapter is bound directly. */
    private void setUpRecyclerView(PostsAdapter innerAdapter) {
        try {
            // These five asset kinds are requested for every native ad this wrapper loads.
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
            // The wrapper of an earlier view is released before it is replaced.
            if (recyclerAdapter != null) {
                recyclerAdapter.destroy();
            }
            // The ad server picks the slots for ad rows, so adapter positions no longer equal post
            // indexes; onPostClick and onPostOptionsClick translate them back with
            // getOriginalPosition.
            recyclerAdapter = new MoPubRecyclerAdapter(
                    requireActivity(),
                    innerAdapter,
                    new MoPubNativeAdPositioning.MoPubServerPositioning());

            // Each renderer binds one ad network's native-ad fields into its own layout by view
            // ID, and all three are registered on the same wrapper.
            FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook_modules)
                    .textId(R.id.native_ad_body)
                    .mediaViewId(R.id.native_ad_media)
                    .adIconViewId(R.id.native_ad_icon)
                    .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                    .advertiserNameId(R.id.native_ad_title)
                    .callToActionId(R.id.native_ad_call_to_action)
                    .build());

            GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob_modules)
                    .mediaLayoutId(R.id.native_media_layout)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .callToActionId(R.id.native_cta)
                    .build());

            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build());

            recyclerAdapter.registerAdRenderer(facebookAdRenderer);
            recyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
            recyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

            // The list is bound to the wrapper before ads are requested, and loadAds has its own
            // catch, so a failing ad request still leaves the list on the wrapper.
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
                // Swallowed — initial-load failures are non-fatal.
            }
        } catch (Exception e) {
            // Any failure while building the parameters, wrapper or renderers lands here, and the
            // plain adapter is bound so the posts still show.
            setupRelatedList(innerAdapter);
        }
    }

    /** Loads the rectangle banner of the configured network when the fragment is added,
     *  the user isn't subscribed and the network is available. */
    public final void loadBannerAd() {
        // These guards stop requireContext and requireView from throwing when the fragment is
        // detached or leaving, and skip the banner for subscribers and when the device is offline.
        if (!isAdded() || isRemoving()) {
            return;
        }
        if (AppPrefs.hasSubscription(requireContext())) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(requireActivity())) {
            return;
        }
        Context context = requireContext();
        View rootView = requireView();
        // The configured network name picks the banner, and an unknown name loads none. Example:
        // "mopub" creates a MoPubView and passes it to AdLoader with the MoPub rectangle ID.
        String backupAds = AppConfig.getDefaultBannerAdsRectanglePostDetailYt();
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
                // Unlike the other two, the Facebook AdView takes its ID and the 250-high
                // rectangle size at construction, so AdLoader is given no ID.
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

    /**
     * Tap handling: YouTube video posts are handed to the host's open-listener; every other
     * post starts its detail activity and finishes the current one.
     */
    @Override
    public void onPostClick(int position) {
        PostItem postItem;
        try {
            // Example: with ad rows at positions 1 and 4, a tap at position 5 maps to post 3. Any
            // exception in the mapping or the lookup, such as an index past the loaded posts, ends
            // the tap silently.
            postItem = adapter.postList.getItem(recyclerAdapter != null ? recyclerAdapter.getOriginalPosition(position) : position);
        } catch (Exception e) {
            return;
        }
        if (postItem == null) {
            return;
        }
        Bundle args = buildPostArgs(postItem);
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", args);
        intent.putExtra("is_go_home", isGoHome);

        Class<?> target;
        // Format is compared ignoring case. Video with neither flag set to 1 goes to
        // PostDetailExoActivity; video with either flag at 1 goes to the host or the YouTube
        // screen for YouTube URLs, else to PostDetailWebActivity; any other format goes to
        // PostDetailActivity. Example: iframe = 1 with a YouTube URL reaches openListener.
        if (postItem.format.equalsIgnoreCase("video")) {
            if (postItem.web != 1 && postItem.iframe != 1) {
                target = PostDetailExoActivity.class;
            } else {
                // The URL is checked only on this branch, so a YouTube URL on a video with both
                // flags at 0 still opens PostDetailExoActivity.
                if (AppUtils.isYoutubeUrl(postItem.videoUrl)) {
                    // A host without the open-listener gets the YouTube screen in its place.
                    if (openListener == null) {
                        intent.setClass(requireContext(), PostDetailYoutubeActivity.class);
                        startPostDetailActivity(requireActivity(), intent, args);
                        return;
                    }
                    openListener.onPostOpen(args);
                    return;
                }
                target = PostDetailWebActivity.class;
            }
        } else {
            target = PostDetailActivity.class;
        }
        // These targets are started here and the current activity is finished, so the detail
        // screen takes its place; overridePendingTransition comes right after startActivity so the
        // stay animation applies to this switch.
        intent.setClass(requireContext(), target);
        Activity activity = requireActivity();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }

    /** Shows the compact context sheet for the post at the given position. */
    @Override
    public void onPostOptionsClick(int position) {
        PostItem postItem;
        try {
            // Uses the same position mapping as onPostClick; a failed lookup or a null item shows
            // no sheet.
            postItem = adapter.postList.getItem(recyclerAdapter != null ? recyclerAdapter.getOriginalPosition(position) : position);
        } catch (Exception e) {
            return;
        }
        if (postItem == null) {
            return;
        }
        Bundle args = buildPostArgs(postItem);
        // getTag() is still null on a sheet that hasn't been added, so it is shown without a tag;
        // the child fragment manager ties the sheet to this fragment.
        CompactVideoContextSheet sheet = new CompactVideoContextSheet();
        sheet.setArguments(args);
        sheet.show(getChildFragmentManager(), sheet.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
        // Only the AdMob banner is resumed and paused with the fragment; the other banner types
        // get no such calls here.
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
        // The wrapper survives onDestroyView; it is released when setUpRecyclerView replaces it
        // for a new view or here when the fragment ends.
        if (recyclerAdapter != null) {
            recyclerAdapter.destroy();
        }
        // By now getView() is null, so this call only destroys banner objects that are still held.
        destroyAdViews();
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onDestroyView() {
        // Pending related-post work is cancelled whenever the view goes, and the banners are
        // destroyed before super.onDestroyView while getView() still returns the view, so the
        // container can be emptied and hidden.
        if (viewModel != null) {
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
        // A restored fragment (non-null savedInstanceState) keeps its running work, so the
        // recreated view goes on observing it.
        if (savedInstanceState == null && viewModel != null) {
            viewModel.cancelWork();
        }
    }

    /** Destroys the banner views and hides the banner container. */
    public void destroyAdViews() {
        try {
            // The Facebook and MoPub references are cleared after being destroyed, so a repeated
            // call skips them.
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
            // The container is hidden even when no banner was loaded; without a view only the
            // banner objects are handled, and an exception at any step skips the remaining steps.
            View rootView = getView();
            if (rootView != null) {
                RelativeLayout bannerLayout = rootView.findViewById(R.id.bannerLayoutRectangle);
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
                rootView.findViewById(R.id.bannerRectLayoutContainer).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Swallowed — best-effort cleanup; partial-state is acceptable.
        }
    }

    /** Builds the standard post-args bundle from a {@link PostItem}. Pure; no side effects. */
    public Bundle buildPostArgs(PostItem postItem) {
        // Uses the same keys as RelatedPostsFragment. The web and iframe ints become booleans that
        // are true only for exactly 1, so web = 2 gives is_web false.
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
        args.putBoolean("is_web", postItem.web == 1);
        args.putBoolean("is_iframe", postItem.iframe == 1);
        return args;
    }
}
