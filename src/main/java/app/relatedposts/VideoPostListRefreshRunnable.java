/*
 * Acts on a VideoListFragment only when run, so a caller can build the action now and run it
 * later. The fragment is held by a strong reference, and every branch reads its fields at run
 * time, not at construction.
 */
package app.relatedposts;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * One Runnable for three actions, chosen by type. 0 and 1 set the refresh indicator, and any other
 * value replays pendingMenuItem.
 */
public final class VideoPostListRefreshRunnable implements Runnable {
    public final int type;
    public final VideoListFragment fragment;

    public VideoPostListRefreshRunnable(VideoListFragment videoListFragment, int type) {
        this.type = type;
        this.fragment = videoListFragment;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Stop the refresh indicator
                SwipeRefreshLayout swipeRefreshLayout = this.fragment.swipeRefresh;
                // A null swipeRefresh makes the action do nothing instead of throwing.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                return;
            case 1:
                // Start the refresh indicator
                SwipeRefreshLayout refreshingLayout = this.fragment.swipeRefresh;
                // Same null guard as the stop branch: with no refresh layout there is no indicator
                // to show.
                if (refreshingLayout != null) {
                    refreshingLayout.setRefreshing(true);
                    return;
                }
                return;
            default:
                VideoListFragment videoListFragment = this.fragment;
                // The fragment may have been detached since this was created, so the menu action
                // runs only while it is attached.
                if (videoListFragment.isAdded() && !videoListFragment.isDetached()) {
                    // pendingMenuItem is read now, not when this object was built, so the item
                    // most recently stored on the fragment is the one handled.
                    videoListFragment.handleMenuItem(videoListFragment.pendingMenuItem);
                    return;
                }
                return;
        }
    }
}
