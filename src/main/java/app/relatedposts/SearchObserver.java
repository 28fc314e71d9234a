/*
 * Serves two LiveData streams for the search fragment, chosen by the kind fixed at construction.
 * Kind 0 treats each value as a paged list of search posts and passes it to the adapter's differ.
 * Any other kind treats each value as a list of work statuses and shows the load-more bar while
 * the first one is unfinished, hiding it once that one has finished. The Observer type is raw, so
 * the casts are unchecked and each caller must pair the kind with the matching stream.
 */
package app.relatedposts;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import adapter.SearchVideoAdapter;
import model.SearchVideoPost;

public final class SearchObserver implements Observer {

	/**
	 * 0 selects result submission. Any other value selects load-more status handling.
	 */
	public final int kind;
	public final SearchVideoFragment fragment;

	public SearchObserver(SearchVideoFragment fragment, int kind) {
        this.kind = kind;
		this.fragment = fragment;
    }

	@Override
	public final void onChanged(Object value) {
        switch(kind) {
            case 0:
                submitResults(fragment, (PagedList<SearchVideoPost>) value);
                break;
            default:
                showLoadMoreState(fragment, (List<WorkInfo>) value);
                break;
        }
	}

    private void submitResults(SearchVideoFragment fragment, PagedList<SearchVideoPost> result) {
        final SearchVideoAdapter searchVideoAdapter = fragment.adapter;
		// A null list or an adapter that does not exist yet is ignored, so no update is applied.
		if (result != null && searchVideoAdapter != null) {
            searchVideoAdapter.differ.submitList(result);
		}
	}
    
    private void showLoadMoreState(final SearchVideoFragment fragment, List<WorkInfo> workInfos) {
        if (workInfos == null || workInfos.isEmpty()) {
            return;
        }
        // Only the first entry is read. When several runs share the tag, their order in the list
        // decides which one drives the bar.
        WorkInfo info = workInfos.get(0);
        // isFinished is true for succeeded, failed and cancelled work. Enqueued, blocked and
        // running work keep the bar visible.
        if (!info.getState().isFinished()) {
            final ProgressBar progressBar = fragment.loadMoreBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        final ProgressBar progressBar = fragment.loadMoreBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
