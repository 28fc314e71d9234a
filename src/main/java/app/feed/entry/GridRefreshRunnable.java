/*
 * Sets the grid's SwipeRefreshLayout refreshing state from a stored kind when run, so it can be
 * posted or delayed.
 */
package app.feed.entry;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The grid's copy of RefreshRunnable: kind 0 hides the refresh indicator, any other kind shows it.
 * It does nothing once the layout is gone.
 */
public final class GridRefreshRunnable implements Runnable {

    public final int kind;

    public final EntryGridFragment owner;

    @Override
    public void run() {
        SwipeRefreshLayout refreshLayout = owner.refreshLayout;
        if (refreshLayout != null) {
            // Example: kind 1 sets refreshing to true and kind 0 sets it to false; the layout is
            // null once the grid's view is gone.
            refreshLayout.setRefreshing(kind != 0);
        }
    }

    public GridRefreshRunnable(EntryGridFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
