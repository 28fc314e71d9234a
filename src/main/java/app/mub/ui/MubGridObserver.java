/*
 * One observer class serves two streams of MubGridFragment, chosen by mode. Mode 0 takes a
 * PagedList of posts and submits it to the fragment adapter's differ. Any other mode takes a list
 * of WorkInfo and shows the load more bar while the first work is unfinished. Fields of the
 * fragment are read at each change, so an adapter or bar created later is still used and a null
 * one is skipped.
 */
package app.mub.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import app.mub.adapter.MubPagedPostAdapter;

// Mode 0 submits loaded posts to the post adapter, any other mode toggles the load more bar from work status
public final class MubGridObserver implements Observer {
    /**
     * Mode 0 expects a PostsResult and any other mode a List of WorkInfo. A non-null value of the
     * wrong type throws ClassCastException.
     */
    public final int mode;
    public final MubGridFragment fragment;

    @SuppressWarnings("unchecked")
    @Override
    public final void onChanged(Object value) {
        switch (mode) {
            case 0:
                {
                    // The value is cast to a raw PagedList, and the differ computes the changes
                    // against the list it already holds.
                    PagedList result = (PagedList) value;
                    if (result != null) {
                        MubPagedPostAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            // A null result or a null adapter leaves the list unchanged.
                            adapter.differ.submitList(result);
                        }
                    }
                    return;
                }
            default:
                {
                    // isFinished is true for succeeded, failed and cancelled work, so the bar
                    // hides on any outcome, not only on success.
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        // Only the first WorkInfo decides. A null or empty list changes nothing.
                        if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                            // Work still running, show load more bar
                            ProgressBar loadMoreBar = fragment.loadMoreBar;
                            if (loadMoreBar != null) {
                                loadMoreBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The bar is read again and checked for null in each branch, because
                            // the fragment's view may be gone.
                            ProgressBar loadMoreBar = fragment.loadMoreBar;
                            if (loadMoreBar != null) {
                                loadMoreBar.setVisibility(View.GONE);
                            }
                        }
                    }
                    return;
                }
        }
    }

    /**
     * mode is fixed at construction, so each observed stream needs its own instance with its own
     * mode.
     */
    public MubGridObserver(MubGridFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
