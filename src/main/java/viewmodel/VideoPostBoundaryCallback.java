/*
 * Paging boundary hook for one video tab: when the tab's stored list is empty or its last stored
 * post is bound, it forwards the same argument bundle to VideoViewModel, which enqueues the
 * matching unique fetch work.
 */
package viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

import model.VideoPost;

/**
 * Asks for a video tab's posts when the stored ones run out: the first page when there are none,
 * the next page when the list reaches its last stored post.
 */
public class VideoPostBoundaryCallback extends PagedList.BoundaryCallback<VideoPost> {

    public final VideoViewModel viewModel;
    public final Bundle args;

    public VideoPostBoundaryCallback(VideoViewModel viewModel, Bundle args) {
        this.viewModel = viewModel;
        this.args = args;
    }

    @Override
    public void onZeroItemsLoaded() {
        viewModel.loadPosts(args);
    }

    @Override
    public void onItemAtEndLoaded(@NonNull VideoPost itemAtEnd) {
        // Called again each time the end is reached; the KEEP policy behind loadMorePosts drops
        // repeats while a load more for the tab is still pending.
        viewModel.loadMorePosts(args);
    }
}
