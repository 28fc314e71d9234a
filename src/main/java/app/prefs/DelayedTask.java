/*
 * Holds a kind and a target typed as Object. run sends every kind to the default branch, which
 * casts the target to MyWebViewActivity and calls loadBannerAds unless the activity is finishing
 * or isTemporaryHideBanner is true.
 */
package app.prefs;

import com.soldenix.app.ui.activities.MyWebViewActivity;

import app.config.AppPrefs;

/**
 * Runs a screen's step a moment after a preference change; kind selects the step. Kind 0: the web
 * view screen shows its bottom banner again once the fullscreen one is gone.
 */
public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedTask(MyWebViewActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // The only constructor takes a MyWebViewActivity, so the cast holds; a finishing
                // activity skips the reload.
                MyWebViewActivity activity = (MyWebViewActivity) target;
                // The flag may have been set again during the delay.
                if (!activity.isFinishing() && !AppPrefs.isTemporaryHideBanner(activity)) {
                    activity.loadBannerAds();
                }
                break;
            }
        }
    }
}
