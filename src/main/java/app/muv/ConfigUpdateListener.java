package app.muv;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

/**
 * Follows a tab's refresh work: the pull-to-refresh spinner turns while the work runs and stops
 * once it has finished. The constructor used selects the screen.
 */
public final class ConfigUpdateListener implements Observer<Object> {

    public final int kind;
    public final Object fragment;

    public ConfigUpdateListener(MuvPostListFragment fragment) {
        this.kind = 0;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            default: {
                MuvPostListFragment listFragment = (MuvPostListFragment) fragment;
                List<WorkInfo> workInfos = (List<WorkInfo>) value;
                // Only the first WorkInfo counts; none leaves the spinner as it is.
                if (workInfos != null && !workInfos.isEmpty() && listFragment.swipeRefresh != null) {
                    listFragment.swipeRefresh.setRefreshing(!workInfos.get(0).getState().isFinished());
                }
            }
        }
    }
}
