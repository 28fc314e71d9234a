/*
 * Runs one of three actions on a VideoListFragment, chosen by kind: 0 hides the swipe-refresh
 * spinner, 1 shows it, and any other value replays pendingMenuItem through handleMenuItem.
 */
package app.mub.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshRunnable implements Runnable {
    /**
     * Fixed at construction, and every value other than 0 and 1 falls to the menu case.
     */
    public final int kind;
    public final VideoListFragment fragment;

    public RefreshRunnable(VideoListFragment videoListFragment, int kind) {
        this.kind = kind;
        this.fragment = videoListFragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VideoListFragment videoListFragment = this.fragment;
                SwipeRefreshLayout swipeRefreshLayout = videoListFragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                break;
            }


            case 1: {
                VideoListFragment videoListFragment = this.fragment;
                SwipeRefreshLayout swipeRefreshLayout = videoListFragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                break;
            }


            default:
                VideoListFragment videoListFragment = this.fragment;
                // A posted task can outlive the fragment's attachment, so the menu action runs
                // only while the fragment is added and not being removed.
                if (videoListFragment.isAdded() && !videoListFragment.isRemoving()) {
                    videoListFragment.handleMenuItem(videoListFragment.pendingMenuItem);
                }
                break;
        }


    }
}
