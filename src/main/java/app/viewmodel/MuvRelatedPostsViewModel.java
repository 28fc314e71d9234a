/*
 * Drives the muv related posts list. init builds a LiveData of paged PostItems from the related
 * post DAO. refresh and loadMore enqueue uniquely named MuvRelatedPostWorker jobs, whose input
 * comes from the post bundle in arguments. The list reads the database, not the worker, so fetched
 * rows reach the screen through the paged query. Set arguments before calling refresh or loadMore,
 * and call init before observing postList.
 */
package app.viewmodel;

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
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.muv.MuvRelatedPostWorker;

import data.AppExecutors;
import app.model.PostItem;
import data.AppRepository;

/**
 * The posts related to the muv post on screen (arguments: its post bundle), paged from the
 * database into postList. MuvRelatedPostWorker fetches them: the refresh under
 * "related_muv_post_refresh_work", the load more under "related_muv_post_load_more_work".
 */
public class MuvRelatedPostsViewModel extends AndroidViewModel {

    /**
     * Must be set before refresh or loadMore: enqueue reads it without a null check, so a null
     * bundle throws NullPointerException.
     */
    public Bundle arguments;
    public final AppRepository repository;
    public final AppExecutors appExecutors;
    public final WorkManager workManager;
    /**
     * Null until init runs; observers must wait for init.
     */
    public LiveData<PagedList<PostItem>> postList;

    public MuvRelatedPostsViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        appExecutors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Starts paging the related posts; later calls keep the paging already running. */
    public void init() {
        if (postList != null) {
            return;
        }
        // The page size follows the module's per-page count. A prefetch distance of 5 makes the
        // paged list ask for more when the user scrolls within 5 items of the end of what is
        // loaded.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(ModulePosts.perPage(getApplication()))
                .setPrefetchDistance(5)
                .build();
        // The fetch executor diskIO runs the DAO queries off the main thread.
        postList = new LivePagedListBuilder<>(repository.database.relatedPostDao().getPagedRelatedItems(), config)
                .setFetchExecutor(appExecutors.diskIO)
                .build();
    }

    /** Fetches the first page of related posts again, replacing the stored ones. */
    public void refresh() {
        enqueue("related_muv_post_refresh_work", false);
    }

    /** Fetches the next page of related posts; a load more already running is kept. */
    public void loadMore() {
        enqueue("related_muv_post_load_more_work", true);
    }

    private void enqueue(String name, boolean isLoadMore) {
        // A missing key in arguments gives a null string, or 0 for module_id. is_load_more lets
        // one worker class serve both jobs.
        Data input = new Data.Builder()
                .putString("post_id", arguments.getString("post_id"))
                .putString("b_categories", arguments.getString("b_categories"))
                .putInt("module_id", arguments.getInt("module_id"))
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MuvRelatedPostWorker.class)
                .setInputData(input)
                .addTag(name)
                .addTag("related_muv_post_work")
                .build();
        // With REPLACE, a new refresh cancels one already queued or running. With KEEP, a load
        // more is dropped while another is pending, so repeated end-of-list calls queue only one.
        // Both requests also carry the shared tag that cancelWork cancels.
        workManager.beginUniqueWork(name, isLoadMore ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE, request)
                .enqueue();
    }

    /** Cancels the refresh and the load more of the related posts. */
    public void cancelWork() {
        workManager.cancelAllWorkByTag("related_muv_post_work");
    }
}
