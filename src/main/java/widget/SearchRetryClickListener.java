/*
 * Retry click handler that reruns the search through SearchVideoFragment.performSearch with the
 * query the fragment holds at click time, not the one it held when the listener was made.
 */
package widget;

import android.view.View;

import app.relatedposts.SearchVideoFragment;

/**
 * The retry button of the video search's "not found" view: runs the last search again.
 */
public final class SearchRetryClickListener implements View.OnClickListener {

    public final SearchVideoFragment fragment;

    public SearchRetryClickListener(SearchVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SearchVideoFragment.performSearch(fragment, fragment.searchQuery);
    }
}
