/*
 * Holds a kind and a target typed as Object. run switches on kind, and every kind, 0 included,
 * goes to the default branch. That branch casts the target to RelatedPostsFragment and calls
 * loadBannerAd when the fragment is still added, not being removed, and isTemporaryHideBanner is
 * false.
 */
package app.posts;

import app.config.AppPrefs;

/**
 * Runs a related list's step a moment after a preference change; kind selects the step. Kind 0:
 * the related posts fragment loads its rectangle banner again once banners may show.
 */
public final class RelatedPostsBannerReloadTask implements Runnable {

    public final int kind;
    public final Object target;

    public RelatedPostsBannerReloadTask(RelatedPostsFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // The only constructor takes a RelatedPostsFragment, so this cast holds for every
                // instance.
                RelatedPostsFragment fragment = (RelatedPostsFragment) target;
                // The fragment may have gone, or the flag been set again, during the delay.
                if (fragment.isAdded() && !fragment.isRemoving() && !AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                    fragment.loadBannerAd();
                }
                break;
            }
        }
    }
}
