package dispatch;

import app.mub.ui.DetailFragment;

/**
 * Shows on the main thread what a mub post sheet's loader read: whether the post is saved.
 */
public final class DeferredUiTask implements Runnable {

    public final DetailFragment.SavedStateLoader loader;

    public DeferredUiTask(DetailFragment.SavedStateLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        DetailFragment fragment = loader.fragmentRef.get();
        if (fragment != null && fragment.isAdded() && fragment.favoriteButton != null) {
            fragment.showFavoriteState(loader.favoriteState);
        }
    }
}
