/*
 * Exposes the recently watched videos as a paged list read from the database; this view model only
 * reads the table and enqueues no work itself.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;

import data.AppRepository;
import model.RecentVideoPost;

/**
 * The video recently watched list, which VideoPostRecentWorker builds; loadPosts pages it from
 * the database into posts.
 */
public class RecentVideoViewModel extends AndroidViewModel {

    public final Context context;
    public final AppRepository repository;
    public final WorkManager workManager;
    /**
     * Observers may attach before loadPosts; the paged list flows into this mediator once it is
     * built.
     */
    public final MediatorLiveData<PagedList<RecentVideoPost>> posts = new MediatorLiveData<>();
    private boolean loaded;

    public RecentVideoViewModel(@NonNull Application application) {
        super(application);
        context = application;
        repository = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application);
    }

    /** Starts paging the list; later calls keep the paging already running. */
    public void loadPosts() {
        // The first call sets loaded, so a screen recreated over the same view model does not add
        // a second source.
        if (loaded) {
            return;
        }
        loaded = true;
        // Pages of 20 rows, fetched on the disk I/O executor and not on the main thread.
        posts.addSource(new LivePagedListBuilder<>(repository.database.recentVideoPostDao().getPagedPosts(), 20)
                .setFetchExecutor(((MyApplication) getApplication()).getAppExecutors().diskIO)
                .build(), posts::setValue);
    }
}
