/*
 * Runs one delayed step against a single target, posted by its caller. Each constructor fixes both
 * kind and the target's type, so the cast in run always matches. Kind 0 clears the four JSON
 * version preferences and reloads the modules. Kinds 1 and 4 to 10 bring the banner back, through
 * loadBannerAds or setupAds. Kind 2 reports the closed interstitial to the web view screen, kind 3
 * finishes the entry screen, and kind 11 resumes the player. Every activity step first checks
 * isFinishing, because the screen may have closed during the delay.
 */
package app.dispatch;

import android.content.Context;

import com.soldenix.app.ui.activities.MyWebViewActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.youtube.YoutubeFullscreenActivity;

import app.config.AppPrefs;
import app.prefs.PostDetailBaseActivity;
import data.ModuleLoader;

/**
 * A screen's step that runs a moment after a preference change (or, for kind 0, after the content
 * reset of TaskRunnable kind 6); kind selects the target's type and the step. The banner steps
 * skip a screen that is finishing or whose banners are hidden again.
 */
public final class ActivityRetryTask implements Runnable {

    /**
     * Set only by the constructors, as 0 to 11; run decides which cast and step to use from it.
     */
    public final int kind;
    /**
     * A Context for kind 0 and the matching activity for every other kind.
     */
    public final Object target;

    /** After the content reset: the modules' definitions load again from scratch. */
    public ActivityRetryTask(Context context) {
        this.kind = 0;
        this.target = context;
    }

    /** The fullscreen banner is gone: the bottom banner comes back. */
    public ActivityRetryTask(PostDetailBaseActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    /** An interstitial that blanked the page has closed: the page loads again. */
    public ActivityRetryTask(MyWebViewActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    /** The interstitial shown on leaving has closed: the screen closes. */
    public ActivityRetryTask(EntryDetailActivity activity) {
        this.kind = 3;
        this.target = activity;
    }

    /**
     * Same banner step as kind 1, for this entry detail screen.
     */
    public ActivityRetryTask(EntryDetailsActivity activity) {
        this.kind = 4;
        this.target = activity;
    }

    /**
     * Kinds 5 to 10 restore the banner through each detail screen's setupAds, skipped while
     * banners are hidden.
     */
    public ActivityRetryTask(MubPostDetailExoActivity activity) {
        this.kind = 5;
        this.target = activity;
    }

    public ActivityRetryTask(MubPostDetailWebActivity activity) {
        this.kind = 6;
        this.target = activity;
    }

    public ActivityRetryTask(MubPostDetailYoutubeActivity activity) {
        this.kind = 7;
        this.target = activity;
    }

    public ActivityRetryTask(VideoPostDetailExoActivity activity) {
        this.kind = 8;
        this.target = activity;
    }

    public ActivityRetryTask(VideoPostDetailWebActivity activity) {
        this.kind = 9;
        this.target = activity;
    }

    public ActivityRetryTask(VideoPostDetailYoutubeActivity activity) {
        this.kind = 10;
        this.target = activity;
    }

    /** The interstitial over the player has closed: the paused video plays on. */
    public ActivityRetryTask(YoutubeFullscreenActivity activity) {
        this.kind = 11;
        this.target = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) target;
                // The reset emptied the tables; with the versions cleared, every definition is
                // stored again and the tab screens rebuild.
                AppPrefs.setFeedsJsonVersion(context, "");
                AppPrefs.setVideoJsonVersion(context, "");
                AppPrefs.setMubJsonVersion(context, "");
                AppPrefs.setMuvJsonVersion(context, "");
                ModuleLoader.loadModules(context);
                break;
            }
            case 1: {
                PostDetailBaseActivity activity = (PostDetailBaseActivity) target;
                // The banner comes back only if the screen is still open and the temporary hide
                // preference has not been set again in the meantime.
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.loadBannerAds();
                }
                break;
            }
            case 2: {
                MyWebViewActivity activity = (MyWebViewActivity) target;
                if (!activity.isFinishing()) {
                    activity.onInterstitialClosed(true);
                }
                break;
            }
            case 3: {
                EntryDetailActivity activity = (EntryDetailActivity) target;
                // The check keeps a screen that is already closing from being finished a second
                // time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                break;
            }
            case 4: {
                EntryDetailsActivity activity = (EntryDetailsActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.loadBannerAds();
                }
                break;
            }
            case 5: {
                MubPostDetailExoActivity activity = (MubPostDetailExoActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            case 6: {
                MubPostDetailWebActivity activity = (MubPostDetailWebActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            case 7: {
                MubPostDetailYoutubeActivity activity = (MubPostDetailYoutubeActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            case 8: {
                VideoPostDetailExoActivity activity = (VideoPostDetailExoActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            case 9: {
                VideoPostDetailWebActivity activity = (VideoPostDetailWebActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            case 10: {
                VideoPostDetailYoutubeActivity activity = (VideoPostDetailYoutubeActivity) target;
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.setupAds();
                }
                break;
            }
            // Only kind 11 reaches here, since the constructors set no other value above 10.
            default: {
                YoutubeFullscreenActivity activity = (YoutubeFullscreenActivity) target;
                // The player may not exist yet or may be released, so a null player leaves the
                // video as it is.
                if (!activity.isFinishing() && activity.player != null) {
                    activity.player.play();
                }
                break;
            }
        }
    }
}
