/*
 * Pages the recently watched muv posts out of the database into recentPosts, twenty rows per page,
 * with queries on the disk executor instead of the main thread. The loaded flag attaches the
 * paging source once per ViewModel, so a screen that is recreated reuses the list already running.
 */
package com.soldenix.app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.model.RecentMuvPost;

import data.AppRepository;

/**
 * The muv recently watched list, which MuvPostRecentWorker builds; loadRecentPosts pages it from
 * the database into recentPosts.
 */
public class MuvRecentViewModel extends AndroidViewModel {

    public final AppRepository repository;
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<RecentMuvPost>> recentPosts = new MediatorLiveData<>();
    private boolean loaded;

    public MuvRecentViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application);
    }

    /** Starts paging the list; later calls keep the paging already running. */
    public void loadRecentPosts() {
        // A second call would add another built LiveData as a source, and two sources would
        // overwrite each other's lists; the flag keeps only the first.
        if (loaded) {
            return;
        }
        loaded = true;
        // 20 is the page size the paged list loads per step. MediatorLiveData delivers each new
        // PagedList to recentPosts.setValue on the main thread.
        recentPosts.addSource(new LivePagedListBuilder<>(repository.database.recentMuvPostDao().getPagedPosts(), 20)
                .setFetchExecutor(((MyApplication) getApplication()).getAppExecutors().diskIO)
                .build(), recentPosts::setValue);
    }
}
