/*
 * Routes shared-preference changes to one of twenty screens, chosen by which constructor built the
 * listener. Each constructor fixes caseIndex and stores the screen in target.
 * onSharedPreferenceChanged switches on caseIndex, casts target back to that screen's type, and
 * reacts only to the keys that screen lists. A reaction either calls the screen directly or posts
 * a runnable to a Handler on the main looper: 1000 ms for re-showing banners and 0 ms for work
 * after an interstitial closes. A key outside a case's list, including a null key, does nothing.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.PostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.PostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.DeferredScreenTask;
import app.dispatch.ActivityRetryTask;
import app.dispatch.SwitchRunnable;
import app.mub.ui.MubArticleFragment;
import app.mub.ui.MubGridFragment;
import app.mub.ui.MubTabsFragment;
import app.mub.ui.RelatedPostsFragment;
import app.mub.ui.MubGridRefreshRunnable;
import app.muv.MuvPostListFragment;
import app.muv.MuvPendingPostOpener;
import app.muv.MuvTabsFragment;
import app.posts.PostListFragment;
import app.detail.PostDetailFragment;
import app.relatedposts.RelatedPostsAdsFragment;
import app.videolist.VideoListFragment;
import app.videolist.VideoListRunnable;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Preference listener that handles each change for the screen it was created for.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set once by a constructor to a value from 0 through 19. It picks the switch branch and so
     * also the type that target is cast to. Each constructor pairs the value with its own
     * parameter type, so the cast in the chosen branch matches target's real class.
     */
    public final int caseIndex;
    /**
     * Kept as Object so one field can hold any of the twenty screen types. Because the field is
     * final, the listener holds a strong reference to that screen for as long as the listener
     * itself is reachable.
     */
    public final Object target;

    /**
     * Each branch ends in return, so exactly one branch runs per call. A branch does its work
     * inline or posts it to the main looper, and it never reads the sharedPreferences argument.
     * Banner state is read back through AppPrefs instead.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Constructors set only 0 through 19, and 19 has no explicit case, so the default branch
        // is the VideoListFragment case.
        switch (caseIndex) {
            case 0: {
                MyMainActivity activity = (MyMainActivity) this.target;
                // The list test runs before the string switch below. A switch on a null String
                // throws NullPointerException, and List.contains(null) returns false here, so a
                // null key is dropped before it reaches the switch.
                if (Arrays.asList("theme_app", "enable_video_module", "enable_mub_module",
                        "enable_muv_module", "mopub_sdk_initialized").contains(key)) {
                    switch (key) {
                        // After the ad SDK reports it is initialized, banners always load. The
                        // interstitial loads only when AppConfig.isInterstitialEnabled() returns
                        // true.
                        case "mopub_sdk_initialized":
                            activity.loadBannerAds();
                            if (AppConfig.isInterstitialEnabled()) {
                                activity.loadInterstitialAd();
                            }
                            break;
                        case "theme_app":
                            // recreate() rebuilds the activity so that the theme value read during
                            // creation takes effect.
                            activity.recreate();
                            break;
                        case "enable_video_module":
                        case "enable_mub_module":
                        case "enable_muv_module":
                            // All three module flags lead to the same navigation refresh. The new
                            // flag values are read inside updateNavigationVisibility, not passed
                            // in.
                            activity.updateNavigationVisibility();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 1: {
                PostDetailExoActivity activity = (PostDetailExoActivity) this.target;
                // Only the temporary-hide-banner key is handled. If the flag reads true, banners
                // are hidden at once. If it reads false, SwitchRunnable is posted and runs 1000 ms
                // later on the main thread. TimeUnit.MILLISECONDS.toMillis(1000L) returns 1000
                // unchanged.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 2: {
                PostDetailWebActivity activity = (PostDetailWebActivity) this.target;
                // Same banner handling as case 1, for this activity type.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 3: {
                PostDetailYoutubeActivity activity = (PostDetailYoutubeActivity) this.target;
                // Same banner handling as case 1, for this activity type.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 4: {
                MuvPostDetailExoActivity activity = (MuvPostDetailExoActivity) this.target;
                // Same banner handling as case 1, for this activity type.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 5: {
                MuvPostDetailWebActivity activity = (MuvPostDetailWebActivity) this.target;
                // Same banner handling as case 1, for this activity type.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 6: {
                MuvPostDetailYoutubeActivity activity = (MuvPostDetailYoutubeActivity) this.target;
                // Same banner handling as case 1, for this activity type.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 7: {
                VideoPostDetailExoActivity activity = (VideoPostDetailExoActivity) this.target;
                // The hide path matches cases 1 to 6. The show path differs below.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(activity)) {
                        activity.hideBanners();
                    } else {
                        // Unlike cases 1 to 6, the task posted after 1000 ms here is
                        // ActivityRetryTask, not SwitchRunnable.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new ActivityRetryTask(activity), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 8: {
                EntryDetailFragment fragment = (EntryDetailFragment) this.target;
                // A refresh, a font size change or an opened interstitial all lead to the same
                // reloadEntry.
                if (Arrays.asList("global_refresh", "entry_detail_font_size",
                        "on_interstitial_ad_opened").contains(key)) {
                    switch (key) {
                        case "global_refresh":
                        case "on_interstitial_ad_opened":
                        case "entry_detail_font_size":
                            fragment.reloadEntry();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 9: {
                EntryGridFragment fragment = (EntryGridFragment) this.target;
                String[] keys = {"toolbar_clicked", "on_interstitial_ad_closed"};
                // Both keys are handled only while isAdded() is true and isDetached() and isRemoving()
                // are both false.
                // Otherwise they are dropped, not queued.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    // scrollToPosition(0) returns the grid to its first item when the toolbar is
                    // tapped.
                    if (key.equals("toolbar_clicked")) {
                        fragment.scrollToPosition(0);
                    } else if (key.equals("on_interstitial_ad_closed")) {
                        Bundle pendingBundle = fragment.pendingBundle;
                        // A null or empty bundle means nothing is pending, and nothing is posted.
                        // A 0 ms post still defers DeferredScreenTask until after this callback
                        // returns.
                        if (pendingBundle != null && !pendingBundle.isEmpty()) {
                            // Here an empty bundle simply ends the handling. Case 9 has no
                            // pendingMenuItem fallback, unlike cases 14, 16 and the default case.
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(new DeferredScreenTask(fragment), TimeUnit.MILLISECONDS.toMillis(0L));
                        }
                    }
                }
                return;
            }
            case 10: {
                PostDetailFragment fragment = (PostDetailFragment) this.target;
                // Same keys as case 8 except on_interstitial_ad_opened. An opened interstitial
                // does not reload this fragment, but a refresh or a font size change does.
                if (Arrays.asList("global_refresh", "entry_detail_font_size").contains(key)) {
                    if (key.equals("global_refresh") || key.equals("entry_detail_font_size")) {
                        fragment.reloadContent();
                    }
                }
                return;
            }
            case 11: {
                PostListFragment fragment = (PostListFragment) this.target;
                // Same banner key test as the activity cases. A fragment, though, reads the flag
                // through its context.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    // Fragments read the flag through requireContext() rather than through themselves.
                    if (AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                        // The hide path destroys the ad views at once. The show path waits 1000 ms
                        // before SwitchRunnable runs.
                        fragment.destroyAdViews();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(fragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 12: {
                MubArticleFragment fragment = (MubArticleFragment) this.target;
                // Same as case 11, except that the hide path calls destroyAds.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                        fragment.destroyAds();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new SwitchRunnable(fragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 13: {
                RelatedPostsFragment fragment = (RelatedPostsFragment) this.target;
                // The hide path matches case 12. The show path posts a different task, as noted
                // below.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                        fragment.destroyAds();
                    } else {
                        // Cases 13 and 18 post DeferredScreenTask after the 1000 ms delay, where
                        // cases 11 and 12 post SwitchRunnable.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DeferredScreenTask(fragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            case 14: {
                MubGridFragment fragment = (MubGridFragment) this.target;
                String[] keys = {"toolbar_clicked", "on_interstitial_ad_closed"};
                // Same lifecycle gate and keys as case 9. A fragment that is not added, is
                // detached or is being removed ignores both keys.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    if (key.equals("toolbar_clicked")) {
                        RecyclerView recyclerView = fragment.gridView;
                        // If gridView is null, the toolbar tap does nothing.
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else if (key.equals("on_interstitial_ad_closed")) {
                        Bundle pendingBundle = fragment.pendingBundle;
                        Handler handler;
                        Runnable runnable;
                        // A non-empty pendingBundle takes priority. The interstitial-closed flag
                        // is written through AppPrefs first, and only then is SwitchRunnable
                        // chosen.
                        if (pendingBundle != null && !pendingBundle.isEmpty()) {
                            AppPrefs.setInterstitialClosed(fragment.requireContext(), true);
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new SwitchRunnable(fragment);
                        } else {
                            // With no pending bundle, a null pendingMenuItem ends the call here.
                            // The early return skips the shared postDelayed below, so nothing is
                            // posted.
                            if (fragment.pendingMenuItem == null) {
                                return;
                            }
                            handler = new Handler(Looper.getMainLooper());
                            // The second argument, 2, selects the MubGridRefreshRunnable variant used
                            // for this fragment.
                            runnable = new MubGridRefreshRunnable(fragment, 2);
                        }
                        // One post serves both branches. handler and runnable are always assigned
                        // by the time it runs, because the only other path returns first. The 0 ms
                        // delay still queues the runnable behind this callback.
                        handler.postDelayed(runnable, TimeUnit.MILLISECONDS.toMillis(0L));
                    }
                }
                return;
            }
            case 15: {
                MubTabsFragment fragment = (MubTabsFragment) this.target;
                String[] keys = {"module_mub_json_version"};
                // Unlike cases 9, 14 and 16, this case checks only isAdded() and isRemoving(), not
                // isDetached().
                if (fragment.isAdded() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)
                        && "module_mub_json_version".equals(key)) {
                    // loadTabs is called directly inside the callback, not posted to a Handler.
                    fragment.loadTabs();
                }
                return;
            }
            case 16: {
                MuvPostListFragment fragment = (MuvPostListFragment) this.target;
                String[] keys = {"toolbar_clicked", "on_interstitial_ad_closed"};
                // Same lifecycle gate and keys as cases 9 and 14.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    if (key.equals("toolbar_clicked")) {
                        RecyclerView recyclerView = fragment.resultsGrid;
                        // If resultsGrid is null, the toolbar tap does nothing.
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else if (key.equals("on_interstitial_ad_closed")) {
                        Bundle pendingBundle = fragment.pendingDetailArgs;
                        Handler handler;
                        Runnable runnable;
                        // Same order as case 14. A pending bundle marks the interstitial closed
                        // and posts MuvPendingPostOpener with 1. Otherwise a pending item posts
                        // DeferredScreenTask.
                        if (pendingBundle != null && !pendingBundle.isEmpty()) {
                            AppPrefs.setInterstitialClosed(fragment.requireContext(), true);
                            handler = new Handler(Looper.getMainLooper());
                            // The second argument is 1 here, where case 14 passes 2 to its own
                            // runnable type.
                            runnable = new MuvPendingPostOpener(fragment, 1);
                        } else {
                            // A null pendingMenuItem with no pending args returns before the post,
                            // as in case 14.
                            if (fragment.pendingMenuItem == null) {
                                return;
                            }
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new DeferredScreenTask(fragment);
                        }
                        // Reached only when one branch has set both handler and runnable.
                        handler.postDelayed(runnable, TimeUnit.MILLISECONDS.toMillis(0L));
                    }
                }
                return;
            }
            case 17: {
                MuvTabsFragment fragment = (MuvTabsFragment) this.target;
                String[] keys = {"module_muv_json_version", "is_show_muv_title"};
                // Two keys are handled: the JSON version and the title toggle. Each is handled
                // only under the full three-part lifecycle gate.
                if (fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    // A title toggle rebuilds the tabs and also calls invalidateOptionsMenu on
                    // requireActivity()'s result so the menu is prepared again. A version change only
                    // rebuilds the tabs.
                    if (key.equals("is_show_muv_title")) {
                        fragment.loadTabsInBackground();
                        fragment.requireActivity().invalidateOptionsMenu();
                    } else if (key.equals("module_muv_json_version")) {
                        // A version change rebuilds the tabs but leaves the options menu as it is.
                        fragment.loadTabsInBackground();
                    }
                }
                return;
            }
            case 18: {
                RelatedPostsAdsFragment fragment = (RelatedPostsAdsFragment) this.target;
                // Same banner key test as the other fragment cases.
                if (Arrays.asList("is_temporary_hide_banner").contains(key)
                        && "is_temporary_hide_banner".equals(key)) {
                    if (AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                        // This fragment calls hideBanners rather than destroying its ads. The show
                        // path matches case 13.
                        fragment.hideBanners();
                    } else {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DeferredScreenTask(fragment), TimeUnit.MILLISECONDS.toMillis(1000L));
                    }
                }
                return;
            }
            default: {
                // Only caseIndex 19 reaches this branch, set by the VideoListFragment constructor.
                VideoListFragment fragment = (VideoListFragment) this.target;
                String[] keys = {"toolbar_clicked", "on_interstitial_ad_closed"};
                // Checks isAdded() and isRemoving() but not isDetached(). A pending bundle here does not
                // call setInterstitialClosed, unlike cases 14 and 16.
                if (fragment.isAdded() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    if (key.equals("toolbar_clicked")) {
                        RecyclerView recyclerView = fragment.recyclerView;
                        // If recyclerView is null, the toolbar tap does nothing.
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else if (key.equals("on_interstitial_ad_closed")) {
                        // The pending data lives in pendingVideo. It is tested for null and
                        // emptiness the same way as the bundles in cases 9, 14 and 16.
                        Bundle pendingBundle = fragment.pendingVideo;
                        Handler handler;
                        Runnable runnable;
                        if (pendingBundle != null && !pendingBundle.isEmpty()) {
                            handler = new Handler(Looper.getMainLooper());
                            // VideoListRunnable takes 1 as its variant argument, and a pending
                            // item falls back to DeferredScreenTask.
                            runnable = new VideoListRunnable(fragment, 1);
                        } else {
                            if (fragment.pendingMenuItem == null) {
                                // A null pendingMenuItem, with no pending video, ends the call
                                // without posting.
                                return;
                            }
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new DeferredScreenTask(fragment);
                        }
                        // Both branches post with a 0 ms delay, so the chosen runnable runs after
                        // this callback returns.
                        handler.postDelayed(runnable, TimeUnit.MILLISECONDS.toMillis(0L));
                    }
                }
                return;
            }
        }
    }

    /**
     * Pairs index 0 with the main activity. The theme, module and ad SDK keys are handled only for
     * this index.
     */
    public PreferenceChangeListener(MyMainActivity myMainActivity) {
        super();
        this.caseIndex = 0;
        this.target = myMainActivity;
    }

    /**
     * Index 1. Cases 1 to 7 are the detail activities that share the banner-hide logic.
     */
    public PreferenceChangeListener(PostDetailExoActivity postDetailExoActivity) {
        super();
        this.caseIndex = 1;
        this.target = postDetailExoActivity;
    }

    public PreferenceChangeListener(PostDetailWebActivity postDetailWebActivity) {
        super();
        this.caseIndex = 2;
        this.target = postDetailWebActivity;
    }

    public PreferenceChangeListener(PostDetailYoutubeActivity postDetailYoutubeActivity) {
        super();
        this.caseIndex = 3;
        this.target = postDetailYoutubeActivity;
    }

    public PreferenceChangeListener(MuvPostDetailExoActivity muvPostDetailExoActivity) {
        super();
        this.caseIndex = 4;
        this.target = muvPostDetailExoActivity;
    }

    public PreferenceChangeListener(MuvPostDetailWebActivity muvPostDetailWebActivity) {
        super();
        this.caseIndex = 5;
        this.target = muvPostDetailWebActivity;
    }

    public PreferenceChangeListener(MuvPostDetailYoutubeActivity muvPostDetailYoutubeActivity) {
        super();
        this.caseIndex = 6;
        this.target = muvPostDetailYoutubeActivity;
    }

    public PreferenceChangeListener(VideoPostDetailExoActivity videoPostDetailExoActivity) {
        super();
        this.caseIndex = 7;
        this.target = videoPostDetailExoActivity;
    }

    /**
     * Index 8 begins the fragment cases. These reach preferences through requireContext() or call
     * the fragment's own methods.
     */
    public PreferenceChangeListener(EntryDetailFragment entryDetailFragment) {
        super();
        this.caseIndex = 8;
        this.target = entryDetailFragment;
    }

    /**
     * Index 9 enables the toolbar scroll and the pending-bundle post in the EntryGridFragment
     * branch.
     */
    public PreferenceChangeListener(EntryGridFragment entryGridFragment) {
        super();
        this.caseIndex = 9;
        this.target = entryGridFragment;
    }

    public PreferenceChangeListener(PostDetailFragment postDetailFragment) {
        super();
        this.caseIndex = 10;
        this.target = postDetailFragment;
    }

    public PreferenceChangeListener(PostListFragment postListFragment) {
        super();
        this.caseIndex = 11;
        this.target = postListFragment;
    }

    public PreferenceChangeListener(MubArticleFragment mubArticleFragment) {
        super();
        this.caseIndex = 12;
        this.target = mubArticleFragment;
    }

    public PreferenceChangeListener(RelatedPostsFragment relatedPostsFragment) {
        super();
        this.caseIndex = 13;
        this.target = relatedPostsFragment;
    }

    /**
     * Index 14 selects the branch that marks the interstitial closed before it opens the pending
     * bundle.
     */
    public PreferenceChangeListener(MubGridFragment mubGridFragment) {
        super();
        this.caseIndex = 14;
        this.target = mubGridFragment;
    }

    /**
     * Index 15 selects the branch that reloads tabs on the version key alone.
     */
    public PreferenceChangeListener(MubTabsFragment mubTabsFragment) {
        super();
        this.caseIndex = 15;
        this.target = mubTabsFragment;
    }

    /**
     * Index 16 uses pendingDetailArgs and MuvPendingPostOpener in its interstitial handling.
     */
    public PreferenceChangeListener(MuvPostListFragment muvPostListFragment) {
        super();
        this.caseIndex = 16;
        this.target = muvPostListFragment;
    }

    /**
     * Index 17 selects the branch whose title toggle also calls invalidateOptionsMenu on the host
     * activity.
     */
    public PreferenceChangeListener(MuvTabsFragment muvTabsFragment) {
        super();
        this.caseIndex = 17;
        this.target = muvTabsFragment;
    }

    /**
     * Index 18 hides banners and later posts DeferredScreenTask to show them again.
     */
    public PreferenceChangeListener(RelatedPostsAdsFragment relatedPostsAdsFragment) {
        super();
        this.caseIndex = 18;
        this.target = relatedPostsAdsFragment;
    }

    /**
     * Index 19 has no matching case label, so the switch default handles this fragment.
     */
    public PreferenceChangeListener(VideoListFragment videoListFragment) {
        super();
        this.caseIndex = 19;
        this.target = videoListFragment;
    }
}
