/*
 * Holds the search results list and the work that extends or stops it. loadMore sends
 * VideoPostSearchWorker the query with is_load_more set. cancel stops both kinds of search work by
 * tag, and clearResults empties the results table on the disk executor. The query field must hold
 * the current search for SearchBoundaryCallback to page it.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.service.modules.video.VideoPostSearchWorker;

import data.AppExecutors;
import data.AppRepository;
import model.SearchVideoPost;

/**
 * The video search results, which the search screen pages from the database into posts. A new
 * search runs under "post_search_refresh_work" (the screen enqueues it), the next page under
 * "post_search_load_more_work".
 */
public class SearchVideoViewModel extends AndroidViewModel {

    public final Context context;
    public final AppRepository repository;
    public final AppExecutors executors;
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<SearchVideoPost>> posts = new MediatorLiveData<>();
    /** The query of the results shown; the next pages repeat it. */
    public String query;

    public SearchVideoViewModel(@NonNull Application application) {
        super(application);
        context = application;
        repository = ((MyApplication) application).getRepository();
        executors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the next page of the results of query; a load more already running is kept. */
    public void loadMore(String query) {
        // A null or empty query enqueues nothing.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        Data input = new Data.Builder()
                .putString("search_query", query)
                .putBoolean("is_load_more", true)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoPostSearchWorker.class)
                .setInputData(input)
                .addTag("post_search_load_more_work")
                .build();
        // The unique name and the tag differ: KEEP works on name_post_search_load_more_work, while
        // cancel finds the work by its tag.
        workManager.beginUniqueWork("name_post_search_load_more_work", ExistingWorkPolicy.KEEP, request).enqueue();
    }

    /** Stops the search and the load more that are running. */
    public void cancel() {
        // Cancelling by tag reaches every request that carries the tag, whatever unique name it
        // was enqueued under.
        workManager.cancelAllWorkByTag("post_search_refresh_work");
        workManager.cancelAllWorkByTag("post_search_load_more_work");
    }

    /** Deletes the results shown, off the main thread. */
    public void clearResults() {
        // The delete runs on the disk executor, so this call returns before the rows are gone.
        executors.diskIO.execute(() -> repository.database.searchVideoPostDao().deleteAll());
    }
}
