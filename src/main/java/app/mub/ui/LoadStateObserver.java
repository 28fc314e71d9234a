/*
 * Pushes LiveData updates into a VideoListFragment, and the kind given at construction decides how
 * onChanged casts its value. Kind 0 passes a non-null PagedList to the fragment's post adapter
 * through posts.submitList. Any other kind reads WorkInfo for a tag: the fragment's loadMoreBar is
 * shown while that work is unfinished and hidden once it finishes. A null adapter, bar or list
 * makes the update do nothing.
 */
package app.mub.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.mub.adapter.MubVideoListAdapter;

import java.util.List;

// Observes the paged posts (kind 0) and the load-more work state (other kinds)
public final class LoadStateObserver implements Observer {
    /**
     * Fixed per instance, so one observer serves one LiveData; giving it the wrong kind makes the
     * cast in onChanged throw ClassCastException.
     */
    public final int kind;
    public final VideoListFragment fragment;

    public LoadStateObserver(VideoListFragment videoListFragment, int kind) {
        this.kind = kind;
        this.fragment = videoListFragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                VideoListFragment listFragment = this.fragment;
                PagedList pagedList = (PagedList) value;

                if (pagedList != null) {
                    MubVideoListAdapter adapter = listFragment.postAdapter;
                    if (adapter != null) {
                        adapter.posts.submitList(pagedList);
                    }
                }

                break;
            }


            default: {
                VideoListFragment listFragment = this.fragment;
                List<WorkInfo> list = (List<WorkInfo>) value;

                // Only the first WorkInfo is consulted, and an empty list, with no work under the
                // tag yet, leaves the bar as it was.
                if (list != null && !list.isEmpty()) {
                    WorkInfo workInfo = list.get(0);
                    if (!workInfo.getState().isFinished()) {
                        ProgressBar progressBar = listFragment.loadMoreBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar progressBar = listFragment.loadMoreBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }
}
