/*
 * Clears one module's cached rows on a background thread. Each constructor records in kind which
 * view model it was given. run then casts viewModel back by kind and deletes by moduleId through
 * that view model's repository database.
 */
package com.soldenix.app.tasks;

import com.soldenix.app.viewmodel.MuvPostListViewModel;

import viewmodel.MubPostsViewModel;

/**
 * Deletes the stored posts of one mub or muv tab before a refresh, so the list starts again from
 * the first page; the constructor used selects the module. Runs on the database executor.
 */
public final class RefreshTask implements Runnable {

    public final int kind;
    public final Object viewModel;
    public final int moduleId;

    public RefreshTask(MubPostsViewModel viewModel, int moduleId) {
        this.kind = 0;
        this.viewModel = viewModel;
        this.moduleId = moduleId;
    }

    public RefreshTask(MuvPostListViewModel viewModel, int moduleId) {
        this.kind = 1;
        this.viewModel = viewModel;
        this.moduleId = moduleId;
    }

    @Override
    public void run() {
        // Kind 0 comes only from the mub constructor; any other value takes the muv path, which
        // only the second constructor sets.
        switch (kind) {
            case 0:
                ((MubPostsViewModel) viewModel).repository.database.mubPostDao().deleteByModuleId(moduleId);
                break;
            default:
                ((MuvPostListViewModel) viewModel).repository.database.muvPostDao().deleteByModuleId(moduleId);
                break;
        }
    }
}
