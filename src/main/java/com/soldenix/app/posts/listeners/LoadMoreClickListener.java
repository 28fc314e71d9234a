/*
 * A click handler that asks the view model of the fragment it was built with to load the next
 * page; the constructor that was used decides which fragment type that is.
 */
package com.soldenix.app.posts.listeners;

import android.view.View;

import app.posts.PostListFragment;
import app.posts.RelatedPostsFragment;

/**
 * The load more button under a related list: loads the next page of related posts.
 */
public final class LoadMoreClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public LoadMoreClickListener(PostListFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public LoadMoreClickListener(RelatedPostsFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public void onClick(View view) {
        // kind is fixed by the constructor and tells which type target holds, so the cast below
        // always matches.
        switch (kind) {
            case 0:
                ((PostListFragment) target).viewModel.loadMorePosts();
                break;
            default:
                ((RelatedPostsFragment) target).viewModel.loadMorePosts();
                break;
        }
    }
}
