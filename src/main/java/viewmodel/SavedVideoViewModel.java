/*
 * Exposes the saved videos as a paged list read from the database; this view model reads the table
 * and schedules no work of its own.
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
import model.SavedVideoPost;

/**
 * The video saved list, which VideoPostSavedWorker builds; loadPosts pages it from the database
 * into posts.
 */
public class SavedVideoViewModel extends AndroidViewModel {

    public final Context context;
    public final AppRepository repository;
    public final WorkManager workManager;
    /**
     * A mediator, so a screen can observe it before loadPosts has built the paged list that feeds
     * it.
     */
    public final MediatorLiveData<PagedList<SavedVideoPost>> posts = new MediatorLiveData<>();
    private boolean loaded;

    public SavedVideoViewModel(@NonNull Application application) {
        super(application);
        context = application;
        repository = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application);
    }

    /** Starts paging the list; later calls keep the paging already running. */
    public void loadPosts() {
        // loaded guards against a second source when a recreated screen calls this again on the
        // same view model.
        if (loaded) {
            return;
        }
        loaded = true;
        // Reads pages of 20 rows, with the database fetches on the disk I/O executor.
        posts.addSource(new LivePagedListBuilder<>(repository.database.savedVideoPostDao().getPagedPosts(), 20)
                .setFetchExecutor(((MyApplication) getApplication()).getAppExecutors().diskIO)
                .build(), posts::setValue);
    }
}
