/*
 * Posted to the main thread after a background read. It holds only the loader, reaches the
 * fragment through the loader's reference and applies favoriteState when that fragment can still
 * show it.
 */
package dispatch;

import app.mub.ui.MubPostSheetFragment;

/**
 * Shows on the main thread what a mub post sheet's loader read: whether the post is saved.
 */
public final class DeferredUiTask implements Runnable {

    public final MubPostSheetFragment.SavedStateLoader loader;

    public DeferredUiTask(MubPostSheetFragment.SavedStateLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        MubPostSheetFragment fragment = loader.fragmentRef.get();
        // By the time this runs, the fragment may be gone or detached, or its button null. Each
        // check skips the update instead of failing.
        if (fragment != null && fragment.isAdded() && fragment.favoriteButton != null) {
            fragment.showFavoriteState(loader.favoriteState);
        }
    }
}
