/*
 * Runnable for MubGridFragment whose mode, fixed at construction, picks one of three UI actions,
 * so it can be posted and act later. The fragment's fields are read when run executes, not when
 * the runnable is made.
 */
package app.mub.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Mode 0 stops refreshing, mode 1 starts refreshing, any other mode opens the pending menu item
public final class MubGridRefreshRunnable implements Runnable {
    public final int mode;
    public final MubGridFragment fragment;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    // A null swipeRefreshLayout turns modes 0 and 1 into no-ops.
                    SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                    if (swipeRefreshLayout != null) {
                        // setRefreshing(false) hides the spinner, and calling it when nothing is
                        // refreshing changes nothing.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
            case 1:
                {
                    SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    return;
                }
            default:
                {
                    // The item opens only while the fragment is added and not being removed; it is
                    // the one kept in fragment.pendingMenuItem.
                    if (fragment.isAdded() && !fragment.isRemoving()) {
                        // Because pendingMenuItem is read at run time, the item stored last before
                        // this runs is the one opened.
                        fragment.openMenuAction(fragment.pendingMenuItem);
                    }
                    return;
                }
        }
    }

    /**
     * Any mode other than 0 or 1 picks the menu action; mode 2, for example, opens
     * pendingMenuItem.
     */
    public MubGridRefreshRunnable(MubGridFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
