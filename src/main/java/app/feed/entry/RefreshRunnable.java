/*
 * Sets an EntryListFragment's swipe refresh indicator from a posted task, according to the kind
 * chosen at construction. A null layout, such as before the view exists, makes it do nothing;
 * WorkStateObserver posts it with kind 1.
 */
package app.feed.entry;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshRunnable implements Runnable {

    // 0 hides the refresh indicator, any other value shows it
    public final int kind;

    public final EntryListFragment owner;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SwipeRefreshLayout refreshLayout = owner.swipeRefreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            }
            default: {
                SwipeRefreshLayout refreshLayout = owner.swipeRefreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                return;
            }
        }
    }

    public RefreshRunnable(EntryListFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
