/*
 * Links the video recently-watched screen to its build work: the fragment and its view model are
 * held together, and every WorkInfo update toggles the fragment's progress bar and, once the work
 * is done, makes the view model read the posts again.
 */
package app.dispatch;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.relatedposts.RecentVideoFragment;
import viewmodel.RecentVideoViewModel;

/**
 * Follows the work that builds the video recently watched list: its progress bar shows while the
 * work runs; once it has finished the list is read from the database.
 */
public final class RecentRefreshObserver implements Observer<List<WorkInfo>> {

    public final RecentVideoFragment fragment;
    public final RecentVideoViewModel viewModel;

    public RecentRefreshObserver(RecentVideoFragment fragment, RecentVideoViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        // Only the first WorkInfo counts; none leaves the screen as it is.
        if (workInfos == null || workInfos.isEmpty()) {
            return;
        }
        // Finished covers succeeded, failed and cancelled, so loadPosts also runs after failed
        // work, and again on every later update that still reports a finished state.
        boolean finished = workInfos.get(0).getState().isFinished();
        if (finished) {
            viewModel.loadPosts();
        }
        // The bar is null before the view is built; the reload above has already run by then
        // either way.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        }
    }
}
