/*
 * Links the paged search list to the view model: reaching the end of the list asks for the next
 * page of the current query.
 */
package viewmodel;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

import model.SearchVideoPost;

/**
 * Asks for the next page of the search results when the list reaches its last stored result. A
 * search itself starts from the search field, so no results ask for nothing.
 */
public class SearchBoundaryCallback extends PagedList.BoundaryCallback<SearchVideoPost> {

    public final SearchVideoViewModel viewModel;

    public SearchBoundaryCallback(SearchVideoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onItemAtEndLoaded(@NonNull SearchVideoPost itemAtEnd) {
        // Reads query at call time, so it follows the latest search; an empty query makes loadMore
        // do nothing.
        viewModel.loadMore(viewModel.query);
    }
}
