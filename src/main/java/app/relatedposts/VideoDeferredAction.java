/*
 * Runs a screen's deferred step when the Runnable is finally executed. kind records which
 * constructor built it, and run casts target back to that type.
 */
package app.relatedposts;

import app.config.AppPrefs;

/**
 * Deferred work of the video module's screens; the constructor used selects the task. A post tab:
 * opens the post kept in pendingBundle once the interstitial shown before it has closed. A post's
 * related list: shows its banner again once banners may show.
 */
public final class VideoDeferredAction implements Runnable {

    public final int kind;
    public final Object target;

    public VideoDeferredAction(VideoListFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public VideoDeferredAction(RelatedPostsAdsFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                VideoListFragment fragment = (VideoListFragment) target;
                // The fragment may have been detached or be leaving by the time this runs, so the
                // post opens only while it is still added. A null pendingBundle means no post is
                // waiting.
                if (fragment.isAdded() && !fragment.isRemoving() && fragment.pendingBundle != null) {
                    fragment.openPost(fragment.pendingBundle);
                }
                return;
            }
            // Covers kind 1, the only other value a constructor sets.
            default: {
                RelatedPostsAdsFragment fragment = (RelatedPostsAdsFragment) target;
                // Banners are not set up while the temporary hide preference is on.
                if (fragment.isAdded() && !fragment.isRemoving()
                        && !AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                    fragment.setupAds();
                }
            }
        }
    }
}
