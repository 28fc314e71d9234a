package app.listener;

import android.view.View;

import app.muv.RelatedPostsFragment;

/**
 * The load-more button under a muv post's related list: asks for the next page.
 */
public final class RetryClickListener implements View.OnClickListener {

    public final RelatedPostsFragment fragment;

    public RetryClickListener(RelatedPostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.viewModel != null) {
            fragment.viewModel.loadMore();
        }
    }
}
