/*
 * Connects a muv tab's paged list to MuvPostListViewModel. The paging library calls these
 * callbacks at the list's edges, and each one starts the matching unique work with the same args
 * Bundle. Repeated callbacks while a fetch is unfinished are therefore dropped by the ViewModel's
 * KEEP policy.
 */
package com.soldenix.app.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

import com.soldenix.app.model.MuvPost;

/**
 * Asks for a muv tab's posts when the stored ones run out: the first page when there are none,
 * the next page when the list reaches its last stored post.
 */
public class PostBoundaryCallback extends PagedList.BoundaryCallback<MuvPost> {

    public final MuvPostListViewModel viewModel;
    public final Bundle args;

    public PostBoundaryCallback(MuvPostListViewModel viewModel, Bundle args) {
        this.viewModel = viewModel;
        this.args = args;
    }

    @Override
    public void onZeroItemsLoaded() {
        viewModel.refreshPosts(args);
    }

    @Override
    public void onItemAtEndLoaded(@NonNull MuvPost itemAtEnd) {
        viewModel.loadMorePosts(args);
    }
}
