/*
 * Starts the background fetches for one muv tab through WorkManager. The tab's module_id from the
 * argument Bundle goes both into the unique work name and into the worker's input Data, and
 * is_load_more tells MuvPostWorker which fetch it runs. Refresh and load more use different names,
 * so one of each can be queued for the same tab at once. A second request of the same kind is
 * dropped while the first is unfinished.
 */
package com.soldenix.app.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.muv.MuvPostWorker;

import data.AppExecutors;
import data.AppRepository;

/**
 * The posts of one muv tab, which MuvPostListFragment pages from the database into postList.
 * MuvPostWorker fetches the tab's pages: the refresh under "muv_post_refresh_work{id}", the load
 * more under "muv_load_more_work{id}".
 */
public class MuvPostListViewModel extends AndroidViewModel {

    public final AppRepository repository;
    public final AppExecutors appExecutors;
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<MuvPost>> postList = new MediatorLiveData<>();

    public MuvPostListViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        appExecutors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the tab's first page again; a refresh already running is kept. */
    public void refreshPosts(Bundle args) {
        // A Bundle without module_id reads as 0, so all such calls share the names ending in 0.
        enqueue("muv_post_refresh_work" + args.getInt("module_id"), args.getInt("module_id"), false);
    }

    /** Fetches the tab's next page; a load more already running is kept. */
    public void loadMorePosts(Bundle args) {
        enqueue("muv_load_more_work" + args.getInt("module_id"), args.getInt("module_id"), true);
    }

    private void enqueue(String name, int moduleId, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putInt("module_id", moduleId)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MuvPostWorker.class)
                .setInputData(input)
                .addTag(name)
                .build();
        // KEEP ignores this request while a work of the same name is enqueued or running; once
        // that work has finished, a new one starts. The tag repeats the name, so the work can be
        // found by tag as well as by unique name.
        workManager.beginUniqueWork(name, ExistingWorkPolicy.KEEP, request).enqueue();
    }
}
