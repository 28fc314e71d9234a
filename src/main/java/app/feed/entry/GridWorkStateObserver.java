/*
 * Observes refresh work for the grid: while the first WorkInfo is still running it shows the
 * indicator after a short delay, and once it has finished it records the category or feed id as
 * refreshed in AppPrefs, then asks the grid to stop refreshing.
 */
package app.feed.entry;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import app.config.AppPrefs;

import java.util.List;

/**
 * The grid's copy of WorkStateObserver: kind 0 follows the category refresh work and any other
 * kind the feed refresh work (id then holds the feed id). Running work shows the indicator;
 * finished work marks the id refreshed and hides it.
 */
public final class GridWorkStateObserver implements Observer<List<WorkInfo>> {

    public final int kind;

    public final EntryGridFragment owner;

    public final int id;

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        if (workInfos == null || workInfos.isEmpty()) {
            return;
        }
        if (!workInfos.get(0).getState().isFinished()) {
            SwipeRefreshLayout refreshLayout = owner.refreshLayout;
            // Only one show is queued when the layout is not already refreshing; the 150 ms
            // animation delay keeps very short work from flashing the indicator.
            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                refreshLayout.postOnAnimationDelayed(new GridRefreshRunnable(owner, 1), 150L);
            }
        } else {
            // Finished includes failed and cancelled work, so the id is marked refreshed even when
            // the refresh did not succeed.
            if (kind == 0) {
                AppPrefs.setCategoryRefreshed(owner.requireContext(), id, true);
            } else {
                AppPrefs.setFeedRefreshed(owner.requireContext(), id, true);
            }
            owner.stopRefreshingDelayed();
        }
    }

    public GridWorkStateObserver(EntryGridFragment owner, int id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }
}
