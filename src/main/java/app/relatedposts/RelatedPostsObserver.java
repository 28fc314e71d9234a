package app.relatedposts;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import adapters.PostListAdapter;

/**
 * Mode 0 submits the loaded related posts to the list's adapter; any other mode follows the load
 * more work, whose button shows its progress until the work has finished.
 */
public final class RelatedPostsObserver implements Observer<Object> {

    public final int mode;
    public final RelatedPostsAdsFragment fragment;

    public RelatedPostsObserver(RelatedPostsAdsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 0: {
                // A null result or a null adapter leaves the list unchanged.
                PostListAdapter adapter = fragment.postAdapter;
                if (value != null && adapter != null) {
                    adapter.differ.submitList((PagedList) value);
                }
                return;
            }
            default: {
                // Only the first WorkInfo decides. A null or empty list changes nothing.
                List<WorkInfo> workInfos = (List<WorkInfo>) value;
                if (workInfos != null && !workInfos.isEmpty()) {
                    if (workInfos.get(0).getState().isFinished()) {
                        fragment.setLoadMoreIdle();
                    } else {
                        fragment.setLoadMoreLoading();
                    }
                }
            }
        }
    }
}
