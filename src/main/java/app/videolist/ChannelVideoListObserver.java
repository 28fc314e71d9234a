package app.videolist;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import adapters.VideoListAdapter;
import androidx.paging.PagedList;

/**
 * View Model Observer.
 * Type 0 submits paged lists to the adapter, any other type tracks the load more work.
 */
public final class ChannelVideoListObserver implements Observer {

    public final int type;
    public final VideoListFragment fragment;

    public ChannelVideoListObserver(VideoListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * The value's type depends on type: 0 expects a PagedList, anything else a List of WorkInfo.
     * A mismatch throws ClassCastException.
     */
    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0: {
                PagedList posts = (PagedList) value;

                if (posts != null) {
                    VideoListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.differ.submitList(posts);
                    }
                }
                return;
            }
            default: {
                List statuses = (List) value;

                // A null or empty status list leaves the bar unchanged.
                if (statuses != null && !statuses.isEmpty()) {
                    // Only the first status is checked. The bar is visible while its state's
                    // isFinished() is false and hidden once it is true.
                    if (!((WorkInfo) statuses.get(0)).getState().isFinished()) {
                        ProgressBar loadMoreBar = fragment.loadMoreBar;
                        if (loadMoreBar != null) {
                            loadMoreBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar loadMoreBar = fragment.loadMoreBar;
                        if (loadMoreBar != null) {
                            loadMoreBar.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            }
        }
    }
}
