/*
 * Focus listener shared by two search screens: the constructor that is used sets kind, which
 * decides whether target is treated as an EntrySearchFragment (0) or a SearchVideoFragment (1).
 * Both branches copy the SearchView's text into the fragment's query field and clear old results
 * when the field gains focus; the video branch also hides its not-found view on every focus
 * change.
 */
package app.feed.entry;

import android.view.View;

import app.relatedposts.SearchVideoFragment;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    /**
     * Set by the constructor only; any value other than 0 takes the video branch.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                EntrySearchFragment fragment = (EntrySearchFragment) this.target;
                // If reading the query throws, the copy is skipped but the results are still
                // cleared.
                try {
                    fragment.query = fragment.searchView.getQuery().toString();
                } catch (Exception ignored) {
                }
                if (hasFocus) {
                    // clear the previous results when the search view gets focus
                    fragment.searchViewModel.clearResults();
                }
                return;
            }
            default: {
                SearchVideoFragment fragment = (SearchVideoFragment) this.target;
                try {
                    fragment.searchQuery = fragment.searchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.notFoundView.setVisibility(View.GONE);
                if (hasFocus) {
                    fragment.viewModel.clearResults();
                }
                return;
            }
        }
    }

    public SearchFocusListener(EntrySearchFragment searchFragment) {
        kind = 0;
        target = searchFragment;
    }

    public SearchFocusListener(SearchVideoFragment videoSearchFragment) {
        kind = 1;
        target = videoSearchFragment;
    }
}
