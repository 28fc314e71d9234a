/*
 * Routes SharedPreferences change notifications to one screen chosen at construction. Each
 * constructor stores the screen as target along with a numeric kind, and onSharedPreferenceChanged
 * switches on kind, casts target back and acts only on the keys that screen handles. The keys
 * cover temporary banner hiding, interstitial and rewarded ad open and close signals, toolbar
 * taps, layout and global refresh changes, and a video JSON version. Each reaction either acts at
 * once (destroying or hiding ads, scrolling to the top, pausing or resuming playback, rebuilding a
 * menu) or posts a task to the main looper after 0, 50 or 1000 ms. The listener keeps no state
 * beyond its two final fields; everything it reads or writes lives on the target screen, in
 * AppPrefs or in RemoteConfig.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.app.ui.activities.MyWebViewActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.youtube.YoutubeFullscreenActivity;
import com.mopub.mobileads.MoPubView;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.dispatch.ActivityRetryTask;
import app.dispatch.SwitchRunnable;
import app.base.FeedTabFragment;
import app.feed.entry.EntryListFragment;
import app.feed.entry.DeferredScreenTask;
import app.feed.entry.EntryTabsFragment;
import app.mub.ui.RefreshRunnable;
import app.mub.ui.VideoListFragment;
import app.muv.ArticleFragment;
import com.google.android.youtube.player.YouTubePlayer;
import base.ExoPostBaseActivity;
import app.posts.RelatedPostsBannerReloadTask;
import app.posts.RelatedPostsFragment;
import app.relatedposts.VideoPostListRefreshRunnable;
import app.relatedposts.RelatedPostsAdsFragment;
import app.relatedposts.VideoDeferredAction;
import app.relatedposts.VideoTabsFragment;
import com.soldenix.app.remoteconfig.RemoteConfig;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Reacts to preference changes on behalf of the screen it was created for.
 */
public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    // Selects the type of the target and the branch that handles its preference changes.
    public final int kind;
    /**
     * Holds the screen passed to the constructor, typed as Object so one field serves every kind.
     * The branches cast it back by kind, and the cast matches because each constructor pairs one
     * parameter type with one kind value. Both fields are final, so that pairing cannot change
     * after construction.
     */
    public final Object target;

    /**
     * Each overload stores its argument and a fixed kind, and Java picks the overload by the
     * static type of the argument. A subclass instance passed through a MyWebViewActivity
     * reference therefore gets kind 1. A null argument of one of these types is accepted here and
     * only fails later, at that branch's requireNonNull or first method call.
     */
    public PrefChangeListener(MyWebViewActivity target) {

        this.kind = 1;
        this.target = target;

    }

    public PrefChangeListener(EntryDetailActivity target) {

        this.kind = 2;
        this.target = target;

    }

    /**
     * PostDetailBaseActivity gets kind 0 even though its constructor is declared third; the kind
     * values follow the case labels of the switch, not the order of declaration.
     */
    public PrefChangeListener(PostDetailBaseActivity target) {

        this.kind = 0;
        this.target = target;

    }

    public PrefChangeListener(EntryDetailsActivity target) {

        this.kind = 3;
        this.target = target;

    }

    public PrefChangeListener(ExoPostBaseActivity target) {

        this.kind = 4;
        this.target = target;

    }

    public PrefChangeListener(MubPostDetailExoActivity target) {

        this.kind = 5;
        this.target = target;

    }

    public PrefChangeListener(MubPostDetailWebActivity target) {

        this.kind = 6;
        this.target = target;

    }

    public PrefChangeListener(MubPostDetailYoutubeActivity target) {

        this.kind = 7;
        this.target = target;

    }

    public PrefChangeListener(VideoPostDetailWebActivity target) {

        this.kind = 8;
        this.target = target;

    }

    public PrefChangeListener(VideoPostDetailYoutubeActivity target) {

        this.kind = 9;
        this.target = target;

    }

    public PrefChangeListener(YoutubeFullscreenActivity target) {

        this.kind = 10;
        this.target = target;

    }

    public PrefChangeListener(FeedTabFragment target) {

        this.kind = 11;
        this.target = target;

    }

    public PrefChangeListener(EntryListFragment target) {

        this.kind = 12;
        this.target = target;

    }

    public PrefChangeListener(EntryTabsFragment target) {

        this.kind = 13;
        this.target = target;

    }

    public PrefChangeListener(RelatedPostsFragment target) {

        this.kind = 14;
        this.target = target;

    }

    public PrefChangeListener(VideoListFragment target) {

        this.kind = 15;
        this.target = target;

    }

    public PrefChangeListener(ArticleFragment target) {

        this.kind = 16;
        this.target = target;

    }

    /**
     * Named in full because its simple name matches the imported app.posts.RelatedPostsFragment,
     * which takes kind 14; this class takes kind 17 and has its own branch.
     */
    public PrefChangeListener(app.muv.RelatedPostsFragment target) {

        this.kind = 17;
        this.target = target;

    }

    public PrefChangeListener(RelatedPostsAdsFragment target) {

        this.kind = 18;
        this.target = target;

    }

    /**
     * Named in full to tell it apart from the imported app.mub.ui.VideoListFragment, which takes
     * kind 15; this class takes kind 19, whose branch runs fewer lifecycle checks.
     */
    public PrefChangeListener(app.relatedposts.VideoListFragment target) {

        this.kind = 19;
        this.target = target;

    }

    public PrefChangeListener(VideoTabsFragment target) {

        this.kind = 20;
        this.target = target;

    }

    /**
     * Receives the preferences object and the key that was written, though no branch reads the
     * preferences argument. Each branch casts target, filters the key against a fixed list and
     * then reacts, so keys outside a screen's list do nothing. The lists hold no null, so a null
     * key is filtered out before it reaches any switch on key, where it would throw
     * NullPointerException.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Exactly one case runs per call, because every case ends in break and default comes last.
        switch (this.kind) {

            case 0:

                // This cast cannot throw, because only the PostDetailBaseActivity constructor sets
                // kind 0.
                PostDetailBaseActivity detailActivity = (PostDetailBaseActivity) this.target;

                // Runs before the key check, so a listener built with a null activity throws
                // NullPointerException on every notification, even for keys this branch ignores.
                Objects.requireNonNull(detailActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        // Reads the current flag through AppPrefs rather than the preferences
                        // argument. When it is true, the fullscreen banner is set up and the
                        // bottom banner is destroyed. When it is false, the fullscreen banner is
                        // destroyed and a delayed task is posted.
                        if (AppPrefs.isTemporaryHideBanner(detailActivity)) {

                            // Only creating and loading a new fullscreen view depends on the
                            // subscription. The destroyBottomBanner call after this block sits
                            // outside the check, so it runs for subscribers as well.
                            if (!AppPrefs.hasSubscription(detailActivity)) {

                                // The remote config value picks the ad network. Only the strings
                                // "admob", "mopub" and "facebook" create a banner; any other value
                                // matches no case and leaves the fullscreen fields as they were.
                                final String networkName = RemoteConfig.getInstance().getString("default_banner_ads_fullscreen_feeds");

                                switch (networkName) {

                                    case "admob":
                                        // Assigning the field replaces any view it already held
                                        // from an earlier true value of the flag, and the new view
                                        // is loaded through the activity's field.
                                        detailActivity.fullscreenAdmobBanner = new com.google.android.gms.ads.AdView(detailActivity);
                                        AdLoader.loadAdmobBanner(detailActivity, detailActivity.fullscreenAdmobBanner, AppConfig.getAdmobBannerIdFullscreen());
                                        break;

                                    case "mopub":
                                        detailActivity.fullscreenMopubBanner = new MoPubView(detailActivity);
                                        AdLoader.loadMopubBanner(detailActivity, detailActivity.fullscreenMopubBanner, AppConfig.getMopubBannerIdFullscreen());
                                        break;

                                    case "facebook":
                                        // The Facebook view takes its placement id and fixed
                                        // 50-high size in its constructor. Its loader call
                                        // therefore gets only the context and view, while the
                                        // admob and mopub loaders receive the id as a separate
                                        // argument.
                                        detailActivity.fullscreenFacebookBanner = new AdView(detailActivity, AppConfig.getFacebookBannerIdFullscreen(), AdSize.BANNER_HEIGHT_50);
                                        AdLoader.loadFacebookBanner(detailActivity, detailActivity.fullscreenFacebookBanner);
                                        break;
                                }
                            }

                            detailActivity.destroyBottomBanner();
                        }
                        else {
                            // When the flag turns false, the fullscreen banner is dropped at once
                            // and the follow-up task waits on the main looper. toMillis on a value
                            // already in milliseconds returns it unchanged, so the delay is
                            // exactly 1000 ms.
                            detailActivity.destroyFullscreenBanner();
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(detailActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;
            case 1:

                MyWebViewActivity webViewActivity = (MyWebViewActivity) this.target;

                Objects.requireNonNull(webViewActivity);

                // The web view screen handles three keys, and the switch below has one case for
                // each. When adding a key, edit this list and the case labels together, or the new
                // key is filtered out or never matched.
                if (Arrays.asList(new String[]{"is_temporary_hide_banner", "on_interstitial_ad_opened",
                        "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "is_temporary_hide_banner":

                            if (AppPrefs.isTemporaryHideBanner(webViewActivity)) {

                                if (!AppPrefs.hasSubscription(webViewActivity)) {

                                    // Reads a different remote config key from the feed detail
                                    // branch, so the two screens can use different networks, while
                                    // the ad ids come from the same AppConfig fullscreen getters.
                                    final String networkName = RemoteConfig.getInstance().getString("default_banner_ads_fullscreen_webview");

                                    switch (networkName) {

                                        case "admob":
                                            webViewActivity.fullscreenAdmobBanner = new com.google.android.gms.ads.AdView(webViewActivity);
                                            AdLoader.loadAdmobBanner(webViewActivity, webViewActivity.fullscreenAdmobBanner, AppConfig.getAdmobBannerIdFullscreen());
                                            break;

                                        case "mopub":
                                            webViewActivity.fullscreenMopubBanner = new MoPubView(webViewActivity);
                                            AdLoader.loadMopubBanner(webViewActivity, webViewActivity.fullscreenMopubBanner, AppConfig.getMopubBannerIdFullscreen());
                                            break;

                                        case "facebook":
                                            webViewActivity.fullscreenFacebookBanner = new AdView(webViewActivity, AppConfig.getFacebookBannerIdFullscreen(), AdSize.BANNER_HEIGHT_50);
                                            AdLoader.loadFacebookBanner(webViewActivity, webViewActivity.fullscreenFacebookBanner);
                                            break;
                                    }
                                }

                                // Both calls run for subscribers too, since they sit outside the
                                // subscription check. Only the creation and loading of a new view
                                // above depends on that check.
                                webViewActivity.destroyBottomBanner();
                                webViewActivity.showFullscreenBanner();
                            }
                            else {
                                webViewActivity.destroyFullscreenBanner();
                                // DelayedTask receives the activity and 0 and runs on the main
                                // looper 1000 ms after the flag turns false.
                                new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(webViewActivity, 0), TimeUnit.MILLISECONDS.toMillis(1000L));
                            }

                            break;

                        case "on_interstitial_ad_closed":

                            // resumeAfterInterstitial decides the timing. When it is false,
                            // onInterstitialClosed(false) runs synchronously inside this callback;
                            // when it is true, ActivityRetryTask is posted and runs 50 ms later
                            // instead.
                            if (!webViewActivity.resumeAfterInterstitial) {
                                webViewActivity.onInterstitialClosed(false);
                            }
                            else {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(webViewActivity), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;

                        case "on_interstitial_ad_opened":

                            if (webViewActivity.webView != null) {
                                // Loading about:blank replaces the page the web view was showing
                                // when the interstitial opened; a null webView is skipped.
                                webViewActivity.webView.loadUrl("about:blank");
                            }
                            break;
                    }
                }

                break;

            case 2:

                EntryDetailActivity entryDetailActivity = (EntryDetailActivity) this.target;

                Objects.requireNonNull(entryDetailActivity);

                if (Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(key)) {

                    if ("on_interstitial_ad_closed".equals(key)) {

                        // Only the true case does anything. With resumeAfterInterstitial false,
                        // this screen ignores the close signal entirely, unlike the web view
                        // branch, which calls back into the activity.
                        if (entryDetailActivity.resumeAfterInterstitial) {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(entryDetailActivity), TimeUnit.MILLISECONDS.toMillis(50L));
                        }
                    }
                }

                break;

            case 3:

                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) this.target;

                Objects.requireNonNull(entryDetailsActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "is_temporary_hide_banner":
                            // A true flag here removes ads through destroyAds and sets up no
                            // fullscreen replacement. A false flag posts ActivityRetryTask after
                            // 1000 ms.
                            if (AppPrefs.isTemporaryHideBanner(entryDetailsActivity)) {
                                entryDetailsActivity.destroyAds();
                            }
                            else {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(entryDetailsActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                            }

                            break;

                        case "on_interstitial_ad_closed":

                            if (entryDetailsActivity.resumeAfterInterstitial) {
                                // The close signal posts SwitchRunnable rather than
                                // ActivityRetryTask, with the same 50 ms delay the other
                                // interstitial branches use.
                                new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(entryDetailsActivity), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;
                    }
                }

                break;

            case 4:

                ExoPostBaseActivity playerActivity = (ExoPostBaseActivity) this.target;

                Objects.requireNonNull(playerActivity);

                if (Arrays.asList(new String[]{"on_rewarded_ad_opened", "on_rewarded_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_rewarded_ad_closed":

                            // The field is written first and even when player is null, so it holds
                            // the requested play state whether or not a player exists at that
                            // moment.
                            playerActivity.playWhenReady = true;

                            if (playerActivity.player != null) {
                                playerActivity.player.setPlayWhenReady(true);
                            }

                            break;

                        case "on_rewarded_ad_opened":

                            // Opening a rewarded ad mirrors the close case, setting both the field
                            // and the player to false so playback stops while the ad is shown.
                            playerActivity.playWhenReady = false;

                            if (playerActivity.player != null) {
                                playerActivity.player.setPlayWhenReady(false);
                            }

                            break;
                    }
                }

                break;

            case 5:

                MubPostDetailExoActivity mubExoActivity = (MubPostDetailExoActivity) this.target;

                Objects.requireNonNull(mubExoActivity);

                // Kinds 5 through 9 share this shape. A true flag calls hideBanners on the
                // activity, and a false one posts ActivityRetryTask after 1000 ms.
                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(mubExoActivity)) {
                            mubExoActivity.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(mubExoActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 6:

                MubPostDetailWebActivity mubWebActivity = (MubPostDetailWebActivity) this.target;

                Objects.requireNonNull(mubWebActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(mubWebActivity)) {
                            mubWebActivity.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(mubWebActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 7:

                MubPostDetailYoutubeActivity mubYoutubeActivity = (MubPostDetailYoutubeActivity) this.target;

                Objects.requireNonNull(mubYoutubeActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(mubYoutubeActivity)) {
                            mubYoutubeActivity.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(mubYoutubeActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 8:

                VideoPostDetailWebActivity videoWebActivity = (VideoPostDetailWebActivity) this.target;

                Objects.requireNonNull(videoWebActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(videoWebActivity)) {
                            videoWebActivity.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(videoWebActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 9:

                VideoPostDetailYoutubeActivity videoYoutubeActivity = (VideoPostDetailYoutubeActivity) this.target;

                Objects.requireNonNull(videoYoutubeActivity);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(videoYoutubeActivity)) {
                            videoYoutubeActivity.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(videoYoutubeActivity), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 10:

                YoutubeFullscreenActivity fullscreenActivity = (YoutubeFullscreenActivity) this.target;

                Objects.requireNonNull(fullscreenActivity);

                // Handles both interstitial signals like the web view branch, but the open signal
                // acts on the YouTube player instead of a web view.
                if (Arrays.asList(new String[]{"on_interstitial_ad_opened", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            if (fullscreenActivity.resumeAfterInterstitial) {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(fullscreenActivity), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;

                        case "on_interstitial_ad_opened":

                            YouTubePlayer player = fullscreenActivity.player;

                            if (player != null) {

                                // Only a player that is currently playing is paused and switched
                                // to fullscreen. A paused or stopped player is left exactly as it
                                // is, fullscreen state included.
                                boolean playing = player.isPlaying();

                                if (playing) {

                                    player.pause();

                                    player.setFullscreen(true);
                                }
                            }

                            break;
                    }
                }

                break;

            case 11:

                FeedTabFragment feedTabFragment = (FeedTabFragment) this.target;

                Objects.requireNonNull(feedTabFragment);

                if (Arrays.asList(new String[]{"entry_layout_type"}).contains(key)) {

                    if ("entry_layout_type".equals(key)) {

                        // A layout type change hands the fragment's own arguments back to its
                        // host. requireArguments throws IllegalStateException if the fragment has
                        // no arguments.
                        feedTabFragment.host.onTabArgsReady(feedTabFragment.requireArguments());
                    }
                }

                break;

            case 12:

                EntryListFragment entryListFragment = (EntryListFragment) this.target;

                // There is no requireNonNull here, so a null target fails on the first call in
                // this condition. Changes are ignored unless isAdded() is true and isDetached() and
                // isRemoving() are both false.
                if (entryListFragment.isAdded() && !entryListFragment.isDetached() && !entryListFragment.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // The pending bundle must be non-null and non-empty. An empty bundle
                            // is treated the same as a missing one, and in that case nothing is
                            // posted.
                            if (entryListFragment.pendingBundle != null && !entryListFragment.pendingBundle.isEmpty()) {
                                // Posting with a 0 ms delay still defers the task until this
                                // callback returns and earlier queued main looper work has run,
                                // instead of running it inline.
                                new Handler(Looper.getMainLooper()).postDelayed(new DeferredScreenTask(entryListFragment), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            // A toolbar tap scrolls the entry list back to its first item.
                            entryListFragment.scrollToPosition(0);
                            break;
                    }
                }

                break;

            case 13:

                EntryTabsFragment entryTabsFragment = (EntryTabsFragment) this.target;

                Objects.requireNonNull(entryTabsFragment);

                if (Arrays.asList(new String[]{"global_refresh", "entry_layout_type"}).contains(key)) {

                    if ("global_refresh".equals(key) || "entry_layout_type".equals(key)) {

                        // Both keys lead to the same two calls in this order: ads are prefetched
                        // first, then the options menu is rebuilt. requireActivity throws
                        // IllegalStateException if the fragment is not attached to an activity.
                        entryTabsFragment.prefetchAdsAsync();

                        entryTabsFragment.requireActivity().invalidateOptionsMenu();
                    }
                }

                break;

            case 14:

                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) this.target;

                Objects.requireNonNull(relatedPostsFragment);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        // The flag is read through requireContext() rather than from the fragment itself.
                        if (AppPrefs.isTemporaryHideBanner(relatedPostsFragment.requireContext())) {
                            relatedPostsFragment.destroyAdViews();
                        }
                        else {
                            // The reload task receives the fragment and 0 and runs 1000 ms after
                            // the flag turns false; a true flag destroys the ad views at once.
                            new Handler(Looper.getMainLooper()).postDelayed(new RelatedPostsBannerReloadTask(relatedPostsFragment, 0), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 15:

                VideoListFragment mubListFragment = (VideoListFragment) this.target;

                // The lifecycle checks come before the key filter and short-circuit. A fragment
                // that is not added, or is detached or being removed, acts on no key at all.
                if (mubListFragment.isAdded() && !mubListFragment.isDetached() && !mubListFragment.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // The bundle is checked first, and a pending menu item leads to a
                            // refresh only when the bundle is null or empty. With both present,
                            // only the bundle path runs.
                            if (mubListFragment.pendingBundle != null && !mubListFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(mubListFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new DeferredScreenTask(mubListFragment), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            else if (mubListFragment.pendingMenuItem != null) {
                                // RefreshRunnable receives the fragment and 2 and runs on the main
                                // looper after a 0 ms post.
                                new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(mubListFragment, 2), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            // Scrolls the fragment's RecyclerView directly and skips a null view,
                            // while kind 12 calls scrollToPosition on the fragment itself.
                            if (mubListFragment.recyclerView != null) {
                                mubListFragment.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }

                break;

            case 16:

                ArticleFragment muvArticleFragment = (ArticleFragment) this.target;

                Objects.requireNonNull(muvArticleFragment);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        // Kinds 16, 17 and 18 differ only in the task they post 1000 ms after the
                        // flag turns false: DeferredScreenTask, SwitchRunnable and
                        // VideoDeferredAction.
                        if (AppPrefs.isTemporaryHideBanner(muvArticleFragment.requireContext())) {
                            muvArticleFragment.destroyAds();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new DeferredScreenTask(muvArticleFragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 17:

                app.muv.RelatedPostsFragment muvRelatedFragment = (app.muv.RelatedPostsFragment) this.target;

                Objects.requireNonNull(muvRelatedFragment);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(muvRelatedFragment.requireContext())) {
                            muvRelatedFragment.destroyAds();
                        }
                        else {
                            // SwitchRunnable is also posted by kind 3, there on the interstitial
                            // close signal after 50 ms; here it follows the banner flag and waits
                            // 1000 ms.
                            new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(muvRelatedFragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 18:

                RelatedPostsAdsFragment relatedAdsFragment = (RelatedPostsAdsFragment) this.target;

                Objects.requireNonNull(relatedAdsFragment);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(relatedAdsFragment.requireContext())) {
                            relatedAdsFragment.destroyAds();
                        }
                        else {
                            // VideoDeferredAction is posted here with the ads fragment and in kind
                            // 19 with the list fragment, after 1000 ms here and 0 ms there.
                            new Handler(Looper.getMainLooper()).postDelayed(new VideoDeferredAction(relatedAdsFragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 19:

                app.relatedposts.VideoListFragment videoListFragment = (app.relatedposts.VideoListFragment) this.target;

                // Unlike the other list fragments, isDetached() is not checked here.
                if (videoListFragment.isAdded() && !videoListFragment.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // Premium is set before the deferred action is posted. A menu item is
                            // used only when there is no non-empty bundle.
                            if (videoListFragment.pendingBundle != null && !videoListFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(videoListFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new VideoDeferredAction(videoListFragment), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            else if (videoListFragment.pendingMenuItem != null) {
                                // VideoPostListRefreshRunnable receives the fragment and 2,
                                // matching the RefreshRunnable call in kind 15, and likewise runs
                                // after a 0 ms post.
                                new Handler(Looper.getMainLooper()).postDelayed(new VideoPostListRefreshRunnable(videoListFragment, 2), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            if (videoListFragment.recyclerView != null) {
                                videoListFragment.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }

                break;

            // kind is final and each constructor sets a value from 0 to 20, so only kind 20, set
            // by the VideoTabsFragment constructor, reaches this branch.
            default:

                VideoTabsFragment videoTabsFragment = (VideoTabsFragment) this.target;

                // A write to module_video_json_version starts a background refresh. It is subject
                // to the same isAdded(), isDetached() and isRemoving() checks as the list fragments.
                if (videoTabsFragment.isAdded() && !videoTabsFragment.isDetached() && !videoTabsFragment.isRemoving() && Arrays.asList(new String[]{"module_video_json_version"}).contains(key)) {

                    if ("module_video_json_version".equals(key)) {

                        videoTabsFragment.refreshInBackground();
                    }
                }
        }
    }
}
