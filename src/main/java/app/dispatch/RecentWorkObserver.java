/*
 * Serves two screens with one observer class: the constructor stores a kind together with the
 * screen and its view model as untyped fields, and onChanged casts them back by kind. Both
 * branches read only the first WorkInfo, hide or show the screen's progress bar by whether that
 * work has finished, and on finished work ask the view model to reload its list. Pairing a
 * fragment with the wrong view model type ends in a ClassCastException when the branch casts them.
 */
package app.dispatch;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.soldenix.app.viewmodel.MuvRecentViewModel;

import java.util.List;

import app.muv.MuvRecentFragment;

/**
 * Follows the work that builds a recent or saved list: its progress bar shows while the work runs;
 * once it has finished the list is read from the database. The constructor used selects the
 * screen.
 */
public final class RecentWorkObserver implements Observer<List<WorkInfo>> {

    /**
     * 0 for the muv recent screen, 1 for the video saved screen; set only by the constructors.
     */
    public final int kind;
    public final Object fragment;
    public final Object viewModel;

    public RecentWorkObserver(MuvRecentFragment fragment, MuvRecentViewModel viewModel) {
        this.kind = 0;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    public RecentWorkObserver(app.relatedposts.SavedVideoFragment fragment, viewmodel.SavedVideoViewModel viewModel) {
        this.kind = 1;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        // Only the first WorkInfo counts; none leaves the screen as it is.
        if (workInfos == null || workInfos.isEmpty()) {
            return;
        }
        boolean finished = workInfos.get(0).getState().isFinished();
        // Kind 0 takes the default branch, so any kind other than 1 is treated as the muv recent
        // screen.
        switch (kind) {
            case 1: {
                // the video saved list
                app.relatedposts.SavedVideoFragment savedFragment = (app.relatedposts.SavedVideoFragment) fragment;
                // The reload runs before the bar changes and even when the bar is null, so data
                // still refreshes for a screen whose view is gone.
                if (finished) {
                    ((viewmodel.SavedVideoViewModel) viewModel).loadPosts();
                }
                if (savedFragment.progressBar != null) {
                    savedFragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
                }
                return;
            }
            default: {
                MuvRecentFragment recentFragment = (MuvRecentFragment) fragment;
                // Finished includes failed and cancelled work, so the recent list is read again
                // even when the work did not succeed.
                if (finished) {
                    ((MuvRecentViewModel) viewModel).loadRecentPosts();
                }
                if (recentFragment.progressBar != null) {
                    recentFragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
