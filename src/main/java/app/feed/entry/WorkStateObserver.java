/*
 * Watches the WorkInfo list of a refresh job and drives an EntryListFragment's refresh indicator
 * from it. While the work runs, a RefreshRunnable of kind 1 is posted after 150 ms. Once the work
 * finishes, the category or feed is recorded as refreshed and the fragment's delayed stop is
 * triggered.
 */
package app.feed.entry;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import app.config.AppPrefs;

import java.util.List;

/**
 * Mirrors background refresh work onto the owner's indicator. Kind 0 tracks category work and any
 * other kind tracks feed work; in that case id holds the feed id. Only the first WorkInfo
 * is read, and a null or empty list is ignored.
 */
public final class WorkStateObserver implements Observer<List<WorkInfo>> {

    public final int kind;

    public final EntryListFragment owner;

    public final int id;

    @Override
    public final void onChanged(List<WorkInfo> workInfos) {
        switch (this.kind) {
            case 0: {
                if (workInfos != null && !workInfos.isEmpty()) {
                    // isFinished is true for succeeded, failed and cancelled work alike, so a
                    // failed run is also stored as refreshed.
                    if (!workInfos.get(0).getState().isFinished()) {
                        SwipeRefreshLayout refreshLayout = owner.swipeRefreshLayout;
                        // The isRefreshing check stops a new start from being posted on each
                        // update while the indicator is already showing.
                        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                            refreshLayout.postOnAnimationDelayed(new RefreshRunnable(owner, 1), 150L);
                        }
                    } else {
                        // The category flag is written with the activity as context, while the
                        // feed branch below uses the fragment's context.
                        AppPrefs.setCategoryRefreshed(owner.requireActivity(), id, true);
                        owner.stopRefreshingDelayed();
                    }
                }
                return;
            }
            default: {
                if (workInfos != null && !workInfos.isEmpty()) {
                    if (!workInfos.get(0).getState().isFinished()) {
                        SwipeRefreshLayout refreshLayout = owner.swipeRefreshLayout;
                        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                            refreshLayout.postOnAnimationDelayed(new RefreshRunnable(owner, 1), 150L);
                        }
                    } else {
                        AppPrefs.setFeedRefreshed(owner.requireContext(), id, true);
                        owner.stopRefreshingDelayed();
                    }
                }
                return;
            }
        }
    }

    public WorkStateObserver(EntryListFragment owner, int id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }
}
