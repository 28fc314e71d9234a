/*
 * Pages one mub tab's posts from the database and asks the worker for more whenever the paged list
 * reaches an edge. init builds the list once, with placeholders on, and attaches a boundary
 * callback: an empty table turns into a refresh, and reaching the last stored post turns into a
 * load more. Both send MubPostWorker the module id and an is_load_more flag under a unique work
 * name per module, so one tab's work never blocks another's.
 */
package viewmodel;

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
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.mub.MubPostWorker;

import data.AppExecutors;
import data.AppRepository;

/**
 * The posts of one mub tab (arguments "module_id"), paged from the database. When the stored
 * posts run out, MubPostWorker fetches the next page of the tab's source: the refresh under
 * "mub_post_refresh_work{id}", the load more under "mub_load_more_work{id}".
 */
public class MubPostsViewModel extends AndroidViewModel {

    public final AppRepository repository;
    public final AppExecutors executors;
    public final WorkManager workManager;
    public LiveData<PagedList<MubPost>> posts;

    public MubPostsViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        executors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    public void init(Bundle args) {
        // posts is built only on the first call; later calls, even with other arguments, keep the
        // first tab's list.
        if (posts != null) {
            return;
        }
        int pageSize = ModulePosts.perPage(getApplication());
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(pageSize)
                .setPrefetchDistance(5)
                .setEnablePlaceholders(true)
                .build();
        // The callback captures args, so the same module id drives every refresh and load more
        // that this list triggers.
        posts = new LivePagedListBuilder<>(repository.database.mubPostDao().getPostsByModuleId(args.getInt("module_id")), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<MubPost>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        // Fires when the database holds no posts for the module, so the first
                        // fetch happens without the screen asking for it.
                        refresh(args);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull MubPost itemAtEnd) {
                        loadMore(args);
                    }
                })
                .setFetchExecutor(executors.diskIO)
                .build();
    }

    /** Fetches the tab's first page again; a refresh already running is kept. */
    public void refresh(Bundle args) {
        enqueue("mub_post_refresh_work" + args.getInt("module_id"), args.getInt("module_id"), false);
    }

    /** Fetches the tab's next page; a load more already running is kept. */
    public void loadMore(Bundle args) {
        enqueue("mub_load_more_work" + args.getInt("module_id"), args.getInt("module_id"), true);
    }

    /**
     * For module 7, a refresh is mub_post_refresh_work7 and a load more is mub_load_more_work7;
     * KEEP drops a new request while one of that name is pending, so repeated end-of-list calls
     * queue only one fetch.
     */
    private void enqueue(String name, int moduleId, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putInt("module_id", moduleId)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubPostWorker.class)
                .setInputData(input)
                .addTag(name)
                .build();
        workManager.beginUniqueWork(name, ExistingWorkPolicy.KEEP, request).enqueue();
    }
}
