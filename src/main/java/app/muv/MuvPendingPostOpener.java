/*
 * A Runnable that holds a muv tab and a kind; run acts only for kind 1, and then calls the tab's
 * openPostDetail with its pendingDetailArgs.
 */
package app.muv;

/**
 * A deferred action of a muv tab; kind 1 opens the post kept in pendingDetailArgs once the
 * interstitial shown before it has closed.
 */
public final class MuvPendingPostOpener implements Runnable {

    public final MuvPostListFragment fragment;
    public final int kind;

    public MuvPendingPostOpener(MuvPostListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only while the tab is added and not being removed.
        if (kind == 1 && fragment.isAdded() && !fragment.isRemoving() && fragment.pendingDetailArgs != null) {
            // pendingDetailArgs is passed as it stands and is not cleared here; a null value or
            // any other kind skips the open.
            fragment.openPostDetail(fragment.pendingDetailArgs);
        }
    }
}
