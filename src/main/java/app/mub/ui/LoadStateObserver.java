package app.mub.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.mub.adapter.FeedState;

import java.util.List;

// Observes the paged posts (kind 0) and the load-more work state (other kinds)
public final class LoadStateObserver implements Observer {
    /**
     * 0 selects the post-list branch in onChanged. Any other value selects the work-state branch.
     */
    public final int kind;
    public final VideoListFragment fragment;

    public LoadStateObserver(VideoListFragment videoListFragment, int kind) {
        this.kind = kind;
        this.fragment = videoListFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                VideoListFragment _this = this.fragment;
                // A null value is ignored. A value of any other type throws ClassCastException.
                PagedList it = (PagedList) obj;

                if (it != null) {
                    FeedState adapter = _this.postAdapter;
                    if (adapter != null) {
                        adapter.posts.submitList(it);
                    }
                }

                break;
            }


            default: {
                VideoListFragment _this = this.fragment;
                List<WorkInfo> list = (List<WorkInfo>) obj;

                if (list != null && !list.isEmpty()) {
                    // Only the first WorkInfo counts. The bar shows until that work finishes
                    // (succeeded, failed or cancelled). A null or empty list leaves the bar
                    // unchanged.
                    WorkInfo workInfo = list.get(0);
                    if (!workInfo.getState().isFinished()) {
                        ProgressBar progressBar = _this.loadMoreBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressBar progressBar2 = _this.loadMoreBar;
                        if (progressBar2 != null) {
                            progressBar2.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }
}
