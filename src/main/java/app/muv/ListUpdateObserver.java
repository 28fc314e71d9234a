/*
 * One Observer class serves four list screens. Each constructor stores its screen and a kind
 * number, and onChanged switches on that number to cast both the screen and the incoming value.
 * Kinds 0, 1 and 2 expect a list of WorkInfo and set the screen's swipe refresh spinner from the
 * first entry's state. Kind 3 expects a PagedList and submits it to the recent fragment's adapter
 * differ.
 */
package app.muv;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

/**
 * Follows a list screen's refresh work: the pull-to-refresh spinner turns while the work runs and
 * stops once it has finished; for the video recently watched list it hands the posts to the list
 * instead. The constructor used selects the screen.
 */
public final class ListUpdateObserver implements Observer<Object> {

    /**
     * 0 is MuvPostListFragment, 1 the relatedposts VideoListFragment, 2 the videolist
     * VideoListFragment and 3 RecentVideoFragment; onChanged casts fragment by this number, and
     * each constructor sets both together.
     */
    public final int kind;
    public final Object fragment;

    public ListUpdateObserver(MuvPostListFragment fragment) {
        this.kind = 0;
        this.fragment = fragment;
    }

    public ListUpdateObserver(app.relatedposts.VideoListFragment fragment) {
        this.kind = 1;
        this.fragment = fragment;
    }

    public ListUpdateObserver(app.videolist.VideoListFragment fragment) {
        this.kind = 2;
        this.fragment = fragment;
    }

    /** The video recently watched posts, handed to the list. */
    public ListUpdateObserver(app.relatedposts.RecentVideoFragment fragment) {
        this.kind = 3;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 1: {
                app.relatedposts.VideoListFragment listFragment = (app.relatedposts.VideoListFragment) fragment;
                List<WorkInfo> workInfos = (List<WorkInfo>) value;
                if (workInfos != null && !workInfos.isEmpty() && listFragment.swipeRefresh != null) {
                    // For example, RUNNING or ENQUEUED is not finished and keeps the spinner
                    // turning; SUCCEEDED, FAILED or CANCELLED stops it.
                    listFragment.swipeRefresh.setRefreshing(!workInfos.get(0).getState().isFinished());
                }
                return;
            }
            case 2: {
                app.videolist.VideoListFragment listFragment = (app.videolist.VideoListFragment) fragment;
                List<WorkInfo> workInfos = (List<WorkInfo>) value;
                // This screen's spinner field is named swipeRefreshLayout rather than
                // swipeRefresh; a null view skips the update.
                if (workInfos != null && !workInfos.isEmpty() && listFragment.swipeRefreshLayout != null) {
                    listFragment.swipeRefreshLayout.setRefreshing(!workInfos.get(0).getState().isFinished());
                }
                return;
            }
            case 3: {
                app.relatedposts.RecentVideoFragment recentFragment = (app.relatedposts.RecentVideoFragment) fragment;
                if (value != null && recentFragment.adapter != null) {
                    // Here value is a PagedList, not work infos; a null value or an adapter not
                    // yet built drops the update.
                    recentFragment.adapter.differ.submitList((androidx.paging.PagedList) value);
                }
                return;
            }
            default: {
                // Kind 0 is handled by this default branch.
                MuvPostListFragment listFragment = (MuvPostListFragment) fragment;
                List<WorkInfo> workInfos = (List<WorkInfo>) value;
                // Only the first WorkInfo counts; none leaves the spinner as it is.
                if (workInfos != null && !workInfos.isEmpty() && listFragment.swipeRefresh != null) {
                    listFragment.swipeRefresh.setRefreshing(!workInfos.get(0).getState().isFinished());
                }
            }
        }
    }
}
