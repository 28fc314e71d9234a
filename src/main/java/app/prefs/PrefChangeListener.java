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
import app.feed.entry.EntryRefreshTask;
import app.feed.entry.EntryTabsFragment;
import app.mub.ui.RefreshRunnable;
import app.mub.ui.VideoListFragment;
import app.muv.ArticleFragment;
import com.google.android.youtube.player.YouTubePlayer;
import base.PostListFragment;
import app.posts.DetailRefreshTask;
import app.posts.RelatedPostsFragment;
import app.relatedposts.RelatedPostsRunnable;
import app.relatedposts.RelatedPostsAdsFragment;
import app.relatedposts.VideoRefreshTask;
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
     * Always the object passed to the constructor. Its runtime type is the one kind selects, so
     * the cast in onSharedPreferenceChanged holds for every instance built here.
     */
    public final Object target;

    /**
     * There is one constructor per screen type, and each fixes kind for its target type. Both
     * fields are final, so that pairing never changes afterwards.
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
     * Kind 0 belongs to this type, not to the constructor above. The numbers do not follow the
     * order of the constructors.
     */
    public PrefChangeListener(EntryDetailActivity2 target) {

        this.kind = 0;
        this.target = target;

    }

    public PrefChangeListener(EntryDetailsActivity target) {

        this.kind = 3;
        this.target = target;

    }

    public PrefChangeListener(PostListFragment target) {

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

    public PrefChangeListener(app.muv.RelatedPostsFragment target) {

        this.kind = 17;
        this.target = target;

    }

    public PrefChangeListener(RelatedPostsAdsFragment target) {

        this.kind = 18;
        this.target = target;

    }

    public PrefChangeListener(app.relatedposts.VideoListFragment target) {

        this.kind = 19;
        this.target = target;

    }

    /**
     * Kind 20 has no case of its own and is handled by the default branch.
     */
    public PrefChangeListener(VideoTabsFragment target) {

        this.kind = 20;
        this.target = target;

    }

    /**
     * Dispatches on kind, then on key. Each branch ignores keys outside its own list, so other
     * preference writes do nothing. Delayed work is posted to the main looper and runs on the main
     * thread after this call returns.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // kind is only ever 0 to 20, since each constructor sets it and the field is final. So the
        // default branch only ever sees kind 20.
        switch (this.kind) {

            case 0:

                EntryDetailActivity2 target1 = (EntryDetailActivity2) this.target;

                // Throws NullPointerException at once if the listener was built with a null
                // target.
                Objects.requireNonNull(target1);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        // When the flag is true, the bottom banner is swapped for a fullscreen
                        // one. When it is false, the fullscreen banner is dropped and the retry
                        // task runs 1000 ms later.
                        if (AppPrefs.isTemporaryHideBanner(target1)) {

                            // Subscribers get no new banner, but the bottom banner is still
                            // destroyed below.
                            if (!AppPrefs.hasSubscription(target1)) {

                                final String fullscreenFeeds = RemoteConfig.getInstance().getString("default_banner_ads_fullscreen_feeds");

                                // Any value other than the three listed creates no banner. The
                                // bottom banner is destroyed all the same.
                                switch (fullscreenFeeds) {

                                    case "admob":
                                        // The new view is stored on the activity before it is
                                        // loaded.
                                        target1.fullscreenAdmobBanner = new com.google.android.gms.ads.AdView(target1);
                                        AdLoader.loadAdmobBanner(target1, target1.fullscreenAdmobBanner, AppConfig.getAdmobBannerIdFullscreen());
                                        break;

                                    case "mopub":
                                        target1.fullscreenMopubBanner = new MoPubView(target1);
                                        AdLoader.loadMopubBanner(target1, target1.fullscreenMopubBanner, AppConfig.getMopubBannerIdFullscreen());
                                        break;

                                    case "facebook":
                                        target1.fullscreenFacebookBanner = new AdView(target1, AppConfig.getFacebookBannerIdFullscreen(), AdSize.BANNER_HEIGHT_50);
                                        AdLoader.loadFacebookBanner(target1, target1.fullscreenFacebookBanner);
                                        break;
                                }
                            }

                            // This sits outside the subscription check, so the bottom banner goes
                            // whenever the flag is true.
                            target1.destroyBottomBanner();
                        }
                        else {
                            target1.destroyFullscreenBanner();
                            // toMillis on a millisecond value returns it unchanged, so the delay
                            // is 1000 ms.
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target1), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;
            case 1:

                MyWebViewActivity target2 = (MyWebViewActivity) this.target;

                Objects.requireNonNull(target2);

                // A switch on a String throws NullPointerException for a null key. This list check
                // stops a null key, and any key not handled below, from reaching the switch.
                if (Arrays.asList(new String[]{"is_temporary_hide_banner", "on_interstitial_ad_opened",
                        "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "is_temporary_hide_banner":

                            if (AppPrefs.isTemporaryHideBanner(target2)) {

                                if (!AppPrefs.hasSubscription(target2)) {

                                    final String fullscreenWebview = RemoteConfig.getInstance().getString("default_banner_ads_fullscreen_webview");

                                    switch (fullscreenWebview) {

                                        case "admob":
                                            target2.admobBanner = new com.google.android.gms.ads.AdView(target2);
                                            AdLoader.loadAdmobBanner(target2, target2.admobBanner, AppConfig.getAdmobBannerIdFullscreen());
                                            break;

                                        case "mopub":
                                            target2.mopubBanner = new MoPubView(target2);
                                            AdLoader.loadMopubBanner(target2, target2.mopubBanner, AppConfig.getMopubBannerIdFullscreen());
                                            break;

                                        case "facebook":
                                            target2.facebookBanner = new AdView(target2, AppConfig.getFacebookBannerIdFullscreen(), AdSize.BANNER_HEIGHT_50);
                                            AdLoader.loadFacebookBanner(target2, target2.facebookBanner);
                                            break;
                                    }
                                }

                                target2.destroyBottomBanner();
                                // Called even when nothing was created above, whether because of a
                                // subscription or an unlisted remote value.
                                target2.showFullscreenBanner();
                            }
                            else {
                                target2.destroyFullscreenBanner();
                                new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(target2, 0), TimeUnit.MILLISECONDS.toMillis(1000L));
                            }

                            break;

                        case "on_interstitial_ad_closed":

                            // Without resumeAfterInterstitial, the close is handled at once with
                            // false. Otherwise the retry task runs 50 ms later.
                            if (!target2.resumeAfterInterstitial) {
                                target2.onInterstitialClosed(false);
                            }
                            else {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target2), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;

                        case "on_interstitial_ad_opened":

                            if (target2.webView != null) {
                                // The WebView may be null, and then nothing is done. Otherwise the
                                // page is replaced by a blank one.
                                target2.webView.loadUrl("about:blank");
                            }
                            break;
                    }
                }

                break;

            case 2:

                EntryDetailActivity target3 = (EntryDetailActivity) this.target;

                Objects.requireNonNull(target3);

                if (Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(key)) {

                    if ("on_interstitial_ad_closed".equals(key)) {

                        // Nothing happens on close unless resumeAfterInterstitial is set.
                        if (target3.resumeAfterInterstitial) {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target3), TimeUnit.MILLISECONDS.toMillis(50L));
                        }
                    }
                }

                break;

            case 3:

                EntryDetailsActivity target4 = (EntryDetailsActivity) this.target;

                Objects.requireNonNull(target4);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "is_temporary_hide_banner":
                            if (AppPrefs.isTemporaryHideBanner(target4)) {
                                // Hiding destroys the ads here. Showing again does not rebuild
                                // them in this method; it posts the retry task 1000 ms later.
                                target4.destroyAds();
                            }
                            else {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target4), TimeUnit.MILLISECONDS.toMillis(1000L));
                            }

                            break;

                        case "on_interstitial_ad_closed":

                            if (target4.resumeAfterInterstitial) {
                                new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(target4), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;
                    }
                }

                break;

            case 4:

                PostListFragment target5 = (PostListFragment) this.target;

                Objects.requireNonNull(target5);

                if (Arrays.asList(new String[]{"on_rewarded_ad_opened", "on_rewarded_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_rewarded_ad_closed":

                            // The flag is stored before the player is touched, so it is set even
                            // while player is null.
                            target5.playWhenReady = true;

                            if (target5.player != null) {
                                target5.player.setPlayWhenReady(true);
                            }

                            break;

                        case "on_rewarded_ad_opened":

                            target5.playWhenReady = false;

                            if (target5.player != null) {
                                target5.player.setPlayWhenReady(false);
                            }

                            break;
                    }
                }

                break;

            case 5:

                MubPostDetailExoActivity target6 = (MubPostDetailExoActivity) this.target;

                Objects.requireNonNull(target6);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target6)) {
                            // Same pattern as the other detail screens: the ads are destroyed at
                            // once, and a task is posted 1000 ms later when the flag clears.
                            target6.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target6), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 6:

                MubPostDetailWebActivity target7 = (MubPostDetailWebActivity) this.target;

                Objects.requireNonNull(target7);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target7)) {
                            target7.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target7), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 7:

                MubPostDetailYoutubeActivity target8 = (MubPostDetailYoutubeActivity) this.target;

                Objects.requireNonNull(target8);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target8)) {
                            target8.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target8), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 8:

                VideoPostDetailWebActivity target9 = (VideoPostDetailWebActivity) this.target;

                Objects.requireNonNull(target9);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target9)) {
                            target9.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target9), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 9:

                VideoPostDetailYoutubeActivity target10 = (VideoPostDetailYoutubeActivity) this.target;

                Objects.requireNonNull(target10);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target10)) {
                            target10.hideBanners();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target10), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 10:

                YoutubeFullscreenActivity target11 = (YoutubeFullscreenActivity) this.target;

                Objects.requireNonNull(target11);

                if (Arrays.asList(new String[]{"on_interstitial_ad_opened", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            if (target11.resumeAfterInterstitial) {
                                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRetryTask(target11), TimeUnit.MILLISECONDS.toMillis(50L));
                            }

                            break;

                        case "on_interstitial_ad_opened":

                            YouTubePlayer player = target11.player;

                            if (player != null) {

                                boolean playing;
                                playing = player.isPlaying();

                                // Only a playing player is paused and set fullscreen; one that is
                                // not playing is left as it is.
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

                FeedTabFragment target12 = (FeedTabFragment) this.target;

                Objects.requireNonNull(target12);

                if (Arrays.asList(new String[]{"entry_layout_type"}).contains(key)) {

                    if ("entry_layout_type".equals(key)) {

                        target12.host.onTabArgsReady(target12.requireArguments());
                    }
                }

                break;

            case 12:

                EntryListFragment target13 = (EntryListFragment) this.target;

                // There is no requireNonNull here, so a null target fails on the first call in
                // this condition. Changes are ignored unless isAdded() is true and isDetached() and
                // isRemoving() are both false.
                if (target13.isAdded() && !target13.isDetached() && !target13.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // An empty bundle counts as no pending bundle. The task is posted with
                            // a 0 ms delay, so it still runs only after this callback returns.
                            if (target13.pendingBundle != null && !target13.pendingBundle.isEmpty()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new EntryRefreshTask(target13), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            // Every toolbar_clicked write scrolls back to position 0.
                            target13.scrollToPosition(0);
                            break;
                    }
                }

                break;

            case 13:

                EntryTabsFragment target = (EntryTabsFragment) this.target;

                Objects.requireNonNull(target);

                if (Arrays.asList(new String[]{"global_refresh", "entry_layout_type"}).contains(key)) {

                    // Both keys take the same path: ads are prefetched first, then the options
                    // menu is invalidated.
                    if ("global_refresh".equals(key) || "entry_layout_type".equals(key)) {

                        target.prefetchAdsAsync();

                        target.requireActivity().invalidateOptionsMenu();
                    }
                }

                break;

            case 14:

                RelatedPostsFragment target14 = (RelatedPostsFragment) this.target;

                Objects.requireNonNull(target14);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        // The flag is read through requireContext() rather than from the fragment itself.
                        if (AppPrefs.isTemporaryHideBanner(target14.requireContext())) {
                            target14.destroyAdViews();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new DetailRefreshTask(target14, 0), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 15:

                VideoListFragment target15 = (VideoListFragment) this.target;

                if (target15.isAdded() && !target15.isDetached() && !target15.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // A non-empty pending bundle wins over a pending menu item. Only the
                            // bundle path sets premium to true, and it does so before the refresh
                            // is posted.
                            if (target15.pendingBundle != null && !target15.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(target15.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new EntryRefreshTask(target15), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            else if (target15.pendingMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(target15, 2), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            // When recyclerView is null, the click does nothing.
                            if (target15.recyclerView != null) {
                                target15.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }

                break;

            case 16:

                ArticleFragment target16 = (ArticleFragment) this.target;

                Objects.requireNonNull(target16);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target16.requireContext())) {
                            target16.destroyAds();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new EntryRefreshTask(target16), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 17:

                app.muv.RelatedPostsFragment target17 = (app.muv.RelatedPostsFragment) this.target;

                Objects.requireNonNull(target17);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target17.requireContext())) {
                            target17.destroyAds();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(target17), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 18:

                RelatedPostsAdsFragment target18 = (RelatedPostsAdsFragment) this.target;

                Objects.requireNonNull(target18);

                if (Arrays.asList(new String[]{"is_temporary_hide_banner"}).contains(key)) {

                    if ("is_temporary_hide_banner".equals(key)) {

                        if (AppPrefs.isTemporaryHideBanner(target18.requireContext())) {
                            target18.destroyAds();
                        }
                        else {
                            new Handler(Looper.getMainLooper()).postDelayed(new VideoRefreshTask(target18), TimeUnit.MILLISECONDS.toMillis(1000L));
                        }
                    }
                }

                break;

            case 19:

                app.relatedposts.VideoListFragment target19 = (app.relatedposts.VideoListFragment) this.target;

                // Unlike the other list fragments, isDetached() is not checked here.
                if (target19.isAdded() && !target19.isRemoving() && Arrays.asList(new String[]{"toolbar_clicked", "on_interstitial_ad_closed"}).contains(key)) {

                    switch (key) {

                        case "on_interstitial_ad_closed":

                            // Premium is set before the refresh task is posted. A menu item is
                            // used only when there is no non-empty bundle.
                            if (target19.pendingBundle != null && !target19.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(target19.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new VideoRefreshTask(target19), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            else if (target19.pendingMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new RelatedPostsRunnable(target19, 2), TimeUnit.MILLISECONDS.toMillis(0L));
                            }

                            break;

                        case "toolbar_clicked":
                            if (target19.recyclerView != null) {
                                target19.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }

                break;

            default:

                VideoTabsFragment target20 = (VideoTabsFragment) this.target;

                // A write to module_video_json_version starts a background refresh. It is subject
                // to the same isAdded(), isDetached() and isRemoving() checks as the list fragments.
                if (target20.isAdded() && !target20.isDetached() && !target20.isRemoving() && Arrays.asList(new String[]{"module_video_json_version"}).contains(key)) {

                    if ("module_video_json_version".equals(key)) {

                        target20.refreshInBackground();
                    }
                }
        }
    }
}
