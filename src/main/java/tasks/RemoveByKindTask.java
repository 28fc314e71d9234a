/*
 * Task that holds the view model and the channel or playlist id until an executor calls run.
 */
package tasks;

import viewmodels.VideoListViewModel;

/**
 * Deletes the stored videos of one YouTube channel or playlist (kind) before a refresh, so the
 * list starts again from the first page. Runs on the database executor.
 */
public final class RemoveByKindTask implements Runnable {

    public final VideoListViewModel viewModel;
    public final int kindId;

    public RemoveByKindTask(VideoListViewModel viewModel, int kindId) {
        this.viewModel = viewModel;
        this.kindId = kindId;
    }

    @Override
    public void run() {
        // Reaches the DAO through the view model's repository; only the rows of kindId are
        // deleted, so every other kind keeps its stored videos.
        viewModel.repository.database.videoDao().deleteByKind(kindId);
    }
}
