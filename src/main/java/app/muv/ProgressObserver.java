/*
 * Feeds LiveData updates into a post list fragment. Observers of kind 0 pass each non-null
 * PagedList to the fragment adapter's differ. Observers of any other kind treat the value as a
 * list of WorkInfo and show or hide the fragment's load-more progress bar. Only the first WorkInfo
 * is read: a state that is not finished makes the bar VISIBLE, and a finished one makes it GONE. A
 * null value, an empty list, a null adapter or a null bar leaves the screen unchanged.
 */
package app.muv;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.adapter.MuvPostListAdapter;

import java.util.List;
import java.util.Objects;

public final class ProgressObserver implements Observer {

    /**
     * Any value other than 0 takes the default branch, so 1 and 2 behave the same.
     */
    public final int kind;

    public final MuvPostListFragment fragment;

    public ProgressObserver(MuvPostListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {

        switch (this.kind) {
            case 0:
                MuvPostListFragment muvPostListFragment = this.fragment;
                PagedList postResult = (PagedList) value;
                Objects.requireNonNull(muvPostListFragment);
                if (postResult != null) {
                    MuvPostListAdapter muvPostListAdapter = muvPostListFragment.adapter;
                    if (muvPostListAdapter != null) {
                        muvPostListAdapter.differ.submitList(postResult);
                        return;
                    }
                    return;
                }
                return;
            default:
                MuvPostListFragment listFragment = this.fragment;
                List list = (List) value;
                Objects.requireNonNull(listFragment);
                if (list != null && !list.isEmpty()) {
                    // the first work info tells whether loading more has finished
                    if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                        // The bar is read from the fragment on each update rather than cached, so
                        // the change is skipped whenever that field is null.
                        ProgressBar progressBar = listFragment.loadMoreBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    ProgressBar progressBar = listFragment.loadMoreBar;
                    if (progressBar != null) {
                        // GONE, unlike INVISIBLE, also frees the space the bar took in the layout.
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
        }
    }
}
