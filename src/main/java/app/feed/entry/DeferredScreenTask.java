/*
 * Packs many small delayed actions into one Runnable type: the constructor stores a kind and a
 * fragment, view model or loader as an untyped target, and run switches on kind, casts the target
 * back and makes one call on it. Fragment branches first check that the fragment is still
 * attached, and most also that it is not being removed, since the task can run after the screen
 * has gone. Banner branches also wait until AppPrefs no longer reports the banner as temporarily
 * hidden. View-model and loader branches call their method unconditionally.
 */
package app.feed.entry;

/**
 * Runs deferred work for one screen; the constructor used selects the task. For the entry list and
 * grid: opens the entry kept in pendingBundle once the interstitial shown before it has closed.
 */
public final class DeferredScreenTask implements Runnable {

    /**
     * Set only by the constructors; kinds 2 to 9 and 17 are never assigned here and would fall to
     * default.
     */
    public final int kind;
    public final Object target;

    public DeferredScreenTask(EntryListFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public DeferredScreenTask(EntryGridFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    public DeferredScreenTask(app.muv.MuvPostListFragment fragment) {
        this.kind = 10;
        this.target = fragment;
    }

    public DeferredScreenTask(app.mub.ui.RelatedPostsFragment fragment) {
        this.kind = 11;
        this.target = fragment;
    }

    public DeferredScreenTask(app.muv.ArticleFragment fragment) {
        this.kind = 12;
        this.target = fragment;
    }

    public DeferredScreenTask(viewmodels.MubRelatedPostsViewModel viewModel) {
        this.kind = 13;
        this.target = viewModel;
    }

    public DeferredScreenTask(app.viewmodel.MuvRelatedPostsViewModel viewModel) {
        this.kind = 14;
        this.target = viewModel;
    }

    public DeferredScreenTask(app.muv.CategoryFragment.CategoryLoader loader) {
        this.kind = 15;
        this.target = loader;
    }

    public DeferredScreenTask(app.videolist.VideoListFragment fragment) {
        this.kind = 18;
        this.target = fragment;
    }

    public DeferredScreenTask(app.relatedposts.RelatedPostsAdsFragment fragment) {
        this.kind = 19;
        this.target = fragment;
    }

    public DeferredScreenTask(app.mub.ui.VideoListFragment fragment) {
        this.kind = 16;
        this.target = fragment;
    }

    @Override
    public void run() {
        // A target whose type does not match its kind ends in a ClassCastException, and unknown
        // kinds do nothing.
        switch (kind) {
            case 16: {
                // a mub tab's video list: the post kept while the interstitial showed
                app.mub.ui.VideoListFragment fragment = (app.mub.ui.VideoListFragment) target;
                // pendingBundle is read but not cleared here, so running the task twice opens the
                // same post twice.
                if (fragment.isAdded() && !fragment.isRemoving() && fragment.pendingBundle != null) {
                    fragment.openPostDetail(fragment.pendingBundle);
                }
                return;
            }
            case 10: {
                // a muv tab: the menu item kept while the interstitial showed
                app.muv.MuvPostListFragment fragment = (app.muv.MuvPostListFragment) target;
                if (fragment.isAdded() && !fragment.isRemoving() && fragment.pendingMenuItem != null) {
                    fragment.openMenuItem(fragment.pendingMenuItem);
                }
                return;
            }
            case 11: {
                // a mub post's related list: its banner again once banners may show
                app.mub.ui.RelatedPostsFragment fragment = (app.mub.ui.RelatedPostsFragment) target;
                // When banners are still hidden the task does nothing and the banner stays
                // unloaded until something runs the task again.
                if (fragment.isAdded() && !fragment.isRemoving()
                        && !app.config.AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                    fragment.loadBannerAd();
                }
                return;
            }
            case 12: {
                // a muv post's detail: its banner again once banners may show
                app.muv.ArticleFragment fragment = (app.muv.ArticleFragment) target;
                if (fragment.isAdded() && !fragment.isRemoving()
                        && !app.config.AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                    fragment.showBannerAd();
                }
                return;
            }
            // These calls have no lifecycle check; the view model can outlive its screen, so a
            // refresh may run with no screen shown.
            case 13:
                // the related posts of a mub post, fetched again
                ((viewmodels.MubRelatedPostsViewModel) target).refresh();
                return;
            case 14:
                // the related posts of a muv post, fetched again
                ((app.viewmodel.MuvRelatedPostsViewModel) target).refresh();
                return;
            case 15:
                // the muv categories read by the loader
                ((app.muv.CategoryFragment.CategoryLoader) target).show();
                return;
            case 18: {
                // a YouTube tab: the menu item kept while the interstitial showed
                app.videolist.VideoListFragment fragment = (app.videolist.VideoListFragment) target;
                if (fragment.isAdded() && !fragment.isRemoving() && fragment.pendingMenuItem != null) {
                    fragment.openSearch(fragment.pendingMenuItem);
                }
                return;
            }
            case 19: {
                // a video post's related list: its banner again once banners may show
                app.relatedposts.RelatedPostsAdsFragment fragment = (app.relatedposts.RelatedPostsAdsFragment) target;
                if (fragment.isAdded() && !fragment.isRemoving()
                        && !app.config.AppPrefs.isTemporaryHideBanner(fragment.requireContext())) {
                    fragment.setupAds();
                }
                return;
            }
            // Unlike the other fragment kinds, the entry list and grid check only isAdded, so they
            // still open the entry while being removed.
            case 0: {
                EntryListFragment fragment = (EntryListFragment) target;
                if (fragment.isAdded() && fragment.pendingBundle != null) {
                    fragment.openEntry(fragment.pendingBundle);
                }
                return;
            }
            case 1: {
                EntryGridFragment fragment = (EntryGridFragment) target;
                if (fragment.isAdded() && fragment.pendingBundle != null) {
                    fragment.openEntry(fragment.pendingBundle);
                }
                return;
            }
            default:
        }
    }
}
