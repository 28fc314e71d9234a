/*
 * Bundles the feed search screen's dependencies, all taken from the MyApplication instance, and
 * leaves building the query and the work to the screen. results is an empty mediator that the
 * screen fills by adding a paged source. clearResults deletes the stored search results on the
 * disk executor and returns at once, so a query made right after it may still see old rows.
 */
package viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;

import data.AppExecutors;
import data.AppRepository;
import entities.EntrySearchResult;

/**
 * Holds what the feed search screen needs: the repository, the executors, the paged results
 * (a source the screen adds) and the WorkManager that runs the search.
 */
public class SearchViewModel extends AndroidViewModel {

    public final Context context;
    public final AppRepository repository;
    public final AppExecutors appExecutors;
    public final MediatorLiveData<PagedList<EntrySearchResult>> results = new MediatorLiveData<>();
    public final WorkManager workManager;

    public SearchViewModel(@NonNull Application application) {
        super(application);
        // The application context, not an activity, so keeping it in the view model does not hold
        // a screen in memory.
        context = application;
        repository = ((MyApplication) application).getRepository();
        appExecutors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /**
     * Empties the search results table.
     */
    public void clearResults() {
        // Runs on the disk executor because Room rejects database calls on the main thread.
        appExecutors.diskIO.execute(() -> repository.database.entryDao().deleteSearchResults());
    }
}
