/*
 * Click handler that asks the fragment's view model for the next page of related posts. It reads
 * viewModel at click time, so a tap before the view model exists does nothing.
 */
package app.listener;

import android.view.View;

import app.muv.RelatedPostsFragment;

/**
 * The load-more button under a muv post's related list: asks for the next page.
 */
public final class RelatedLoadMoreClickListener implements View.OnClickListener {

    public final RelatedPostsFragment fragment;

    public RelatedLoadMoreClickListener(RelatedPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.viewModel != null) {
            fragment.viewModel.loadMore();
        }
    }
}
