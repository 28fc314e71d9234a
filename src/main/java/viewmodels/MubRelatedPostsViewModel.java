/*
 * Pages the related posts of one mub post out of the related post table and starts
 * MubRelatedPostWorker to fill it. params must be set before init, refresh or loadMore, since
 * enqueue reads post_id, b_categories and module_id from it. init builds the paged LiveData once
 * and enqueues a refresh right away. Every request carries both its own name as a tag and the
 * shared related_mub_post_work tag, so workInfos and cancelWork cover refreshes and load mores
 * together, while cancelRefreshWork reaches refreshes only. hideLoadMoreWhenFinished is a static
 * helper for observers of workInfos.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.mub.MubRelatedPostWorker;

import java.util.List;

import data.AppExecutors;
import data.AppRepository;
import mubmodel.VideoPost;

/**
 * The posts related to the mub post on screen (params: its post bundle), paged from the database.
 * MubRelatedPostWorker fetches them: the refresh under "related_mub_post_refresh_work", the load
 * more under "related_mub_post_load_more_work"; both carry the tag "related_mub_post_work", whose
 * states workInfos follows.
 */
public class MubRelatedPostsViewModel extends AndroidViewModel {

    public Bundle params;
    public final AppRepository repository;
    public final AppExecutors appExecutors;
    public final WorkManager workManager;
    public final LiveData<List<WorkInfo>> workInfos;
    public LiveData<PagedList<VideoPost>> posts;

    public MubRelatedPostsViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        appExecutors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
        // Created once in the constructor, so observers keep the same LiveData across init calls;
        // it reports every work with the shared tag, finished ones included until they are pruned.
        workInfos = workManager.getWorkInfosByTagLiveData("related_mub_post_work");
    }

    /** Starts paging the related posts and fetches them for params; later calls keep both. */
    public void init() {
        if (posts != null) {
            return;
        }
        // Page size comes from ModulePosts.perPage; a prefetch distance of 5 means the next load
        // is asked for when five loaded items remain before the end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(ModulePosts.perPage(getApplication()))
                .setPrefetchDistance(5)
                .build();
        // The query takes no post id; which rows it returns is decided by the DAO alone.
        posts = new LivePagedListBuilder<>(repository.database.relatedPostDao().getPagedVideoPosts(), config)
                .setFetchExecutor(appExecutors.diskIO)
                .build();
        // The first init fetches immediately; the guard above keeps later calls from fetching
        // again.
        refresh();
    }

    /** Fetches the first page of related posts again, replacing the stored ones. */
    public void refresh() {
        enqueue("related_mub_post_refresh_work", false);
    }

    /** Fetches the next page of related posts; a load more already running is kept. */
    public void loadMore() {
        enqueue("related_mub_post_load_more_work", true);
    }

    private void enqueue(String name, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putString("post_id", params.getString("post_id"))
                .putString("b_categories", params.getString("b_categories"))
                .putInt("module_id", params.getInt("module_id"))
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubRelatedPostWorker.class)
                .setInputData(input)
                .addTag(name)
                .addTag("related_mub_post_work")
                .build();
        // A refresh uses REPLACE, cancelling any pending or running refresh and starting over with
        // the current params; a load more uses KEEP, so repeated end-of-list calls while one runs
        // are dropped.
        workManager.beginUniqueWork(name, isLoadMore ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE, request)
                .enqueue();
    }

    /** Cancels the refresh and the load more of the related posts. */
    public void cancelWork() {
        workManager.cancelAllWorkByTag("related_mub_post_work");
    }

    public void cancelRefreshWork() {
        // Works because enqueue also adds the unique name as a tag; load mores keep running.
        workManager.cancelAllWorkByTag("related_mub_post_refresh_work");
    }

    /** Drops the finished work records, so the observers start from the current work. */
    public void pruneWork() {
        // pruneWork acts on the whole WorkManager, so finished records of every work in the app
        // are dropped, not only the related-post ones.
        workManager.pruneWork();
    }

    /**
     * Once all related work has finished, the load-more bar hides; the bar may be null.
     */
    public static void hideLoadMoreWhenFinished(List<WorkInfo> workInfos, ProgressBar loadMoreBar) {
        // An empty list counts as all finished: the loop returns nothing early and the bar is
        // hidden.
        for (WorkInfo workInfo : workInfos) {
            if (!workInfo.getState().isFinished()) {
                return;
            }
        }
        // GONE rather than INVISIBLE, so the bar frees its space in the layout.
        if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
    }
}
