package app.videolist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * VideoListFragment Runnable.
 * Type 0 stops the refresh indicator, type 1 shares the pending video,
 * any other type starts the refresh indicator.
 */
public final class VideoListRunnable implements Runnable {

    public final int type;
    public final VideoListFragment fragment;

    public VideoListRunnable(VideoListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * Each branch does nothing if its view is gone. Any type other than 0 or 1 turns refreshing
     * on.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0: {
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }
            case 1: {
                // Shares only when fragment.isAdded() is true and isRemoving() is false.
                // Otherwise pendingVideo is left set for a later attempt.
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    fragment.shareVideo(fragment.pendingVideo);
                }
                return;
            }
            default: {
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                return;
            }
        }
    }
}
