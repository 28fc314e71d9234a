package app.relatedposts;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import postlist.VideoPostListAdapter;
import androidx.paging.PagedList;

/**
 * One observer class for two LiveData sources. Type 0 expects a PagedList, and any other type a
 * WorkInfo list. A mismatch fails the cast with ClassCastException.
 */
public final class ListObserver implements Observer {
    public final int type;
    public final VideoListFragment fragment;

    public ListObserver(VideoListFragment videoListFragment, int type) {
        this.type = type;
        this.fragment = videoListFragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0:
                // New posts for the list adapter
                VideoListFragment videoListFragment = this.fragment;
                PagedList posts = (PagedList) value;
                if (posts != null) {
                    VideoPostListAdapter postListAdapter = videoListFragment.adapter;
                    if (postListAdapter != null) {
                        postListAdapter.postList.submitList(posts);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Load-more work state: show the progress bar while the work is still running
                VideoListFragment listFragment = this.fragment;
                List list = (List) value;
                // A null or empty work list leaves the bar as it is. Only the first entry is
                // checked.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Succeeded, failed and cancelled count as finished. Enqueued, blocked and running
                // keep the bar visible.
                if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                    ProgressBar shownBar = listFragment.loadMoreBar;
                    if (shownBar != null) {
                        shownBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                ProgressBar hiddenBar = listFragment.loadMoreBar;
                if (hiddenBar != null) {
                    hiddenBar.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
