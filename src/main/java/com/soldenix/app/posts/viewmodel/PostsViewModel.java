/*
 * Holds the paged related-post list and starts the worker that fills it. The screen sets args and
 * isVideo, calls init once to get postsLiveData, then calls loadPosts for a fresh list and
 * loadMorePosts as it nears the end. Each call enqueues a RelatedPostWorker, whose writes to
 * related_posts reach the list through the paged query from relatedPostDao.
 */
package com.soldenix.app.posts.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.posts.work.RelatedPostWorker;
import com.soldenix.app.service.modules.ModulePosts;

/**
 * The related posts of the post in args (a post bundle): paged from the database, filled by
 * RelatedPostWorker under the work names "related_post_refresh_work" and
 * "related_post_load_more_work".
 */
public class PostsViewModel extends AndroidViewModel {

    public static final String REFRESH_WORK = "related_post_refresh_work";
    public static final String LOAD_MORE_WORK = "related_post_load_more_work";

    public final WorkManager workManager;
    public final AppDatabase database;
    /**
     * Must be set before loadPosts or loadMorePosts, since enqueue reads post_id, b_categories and
     * module_id from it.
     */
    public Bundle args;
    /** Set for the video module's detail screens, whose related lists page apart. */
    public boolean isVideo;
    public LiveData<PagedList<PostItem>> postsLiveData;

    public PostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
        database = ((MyApplication) application).getRepository().database;
    }

    /** Pages the related list, at least 15 rows a page, 5 rows ahead. */
    public void init() {
        // The list is built only once, so calling init again keeps the same LiveData and its
        // observers.
        if (postsLiveData == null) {
            // The page size is the same perPage value the worker fetches with, so one fetched page
            // fills one list page.
            PagedList.Config config = new PagedList.Config.Builder()
                    .setPageSize(ModulePosts.perPage(getApplication()))
                    .setPrefetchDistance(5)
                    .setEnablePlaceholders(false)
                    .build();
            postsLiveData = new LivePagedListBuilder<>(database.relatedPostDao().getPagedPosts(), config).build();
        }
    }

    /** Replaces the related list with the first page. */
    public void loadPosts() {
        // REPLACE cancels a refresh that is still running and starts over with the current args.
        enqueue(REFRESH_WORK, false, ExistingWorkPolicy.REPLACE);
    }

    /** Adds the next page; a load already running is kept. */
    public void loadMorePosts() {
        // KEEP drops this request while a load more is queued or running, so repeated clicks fetch
        // one page, not several.
        enqueue(LOAD_MORE_WORK, true, ExistingWorkPolicy.KEEP);
    }

    public void enqueue(String name, boolean isLoadMore, ExistingWorkPolicy policy) {
        // If args has no module_id this gives 0, which the worker treats as no module and falls
        // back to the first video sub-module.
        Data data = new Data.Builder()
                .putString("post_id", args.getString("post_id"))
                .putString("b_categories", args.getString("b_categories"))
                .putInt("module_id", args.getInt("module_id"))
                .putBoolean("is_load_more", isLoadMore)
                .putBoolean("is_video", isVideo)
                .build();
        // The tag equals the unique name, so cancelWork can cancel either kind of work by tag.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RelatedPostWorker.class)
                .setInputData(data)
                .addTag(name)
                .build();
        workManager.enqueueUniqueWork(name, policy, request);
    }

    public void cancelWork() {
        workManager.cancelAllWorkByTag(REFRESH_WORK);
        workManager.cancelAllWorkByTag(LOAD_MORE_WORK);
    }
}
