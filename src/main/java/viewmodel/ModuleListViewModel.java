/*
 * Holds the paged list and the work scheduling for the module list screens, shared across their
 * element type T. load wires a database data source into posts once, paging it on the disk
 * executor with the module page size. enqueue starts a WorkManager worker that writes the rows the
 * data source pages.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.service.modules.ModulePosts;

import data.AppRepository;

/**
 * The rows of a mub or muv recent, saved or search list, paged from the database into posts, and
 * the work that fills them. query is the search the list shows.
 */
public class ModuleListViewModel<T> extends AndroidViewModel {

    public final AppRepository repository;
    public final WorkManager workManager;
    /**
     * A MediatorLiveData, so observers can attach before load runs and the built paged list feeds
     * into it later.
     */
    public final MediatorLiveData<PagedList<T>> posts = new MediatorLiveData<>();
    public String query;
    /**
     * Set by the first load; the view model outlives a configuration change, so a recreated screen
     * that calls load again keeps the same list.
     */
    private boolean loaded;

    public ModuleListViewModel(@NonNull Application application) {
        super(application);
        repository = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application);
    }

    /** Starts paging the rows; later calls keep the paging already running. */
    public void load(DataSource.Factory<Integer, T> rows) {
        if (loaded) {
            return;
        }
        loaded = true;
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(ModulePosts.perPage(getApplication()))
                .setPrefetchDistance(5)
                .build();
        posts.addSource(new LivePagedListBuilder<>(rows, config)
                .setFetchExecutor(((MyApplication) getApplication()).getAppExecutors().diskIO)
                .build(), posts::setValue);
    }

    /** Runs the worker once as unique work name (tagged name), replacing a run of the same name. */
    public void enqueue(Class<? extends ListenableWorker> worker, String name, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setInputData(input)
                .addTag(name)
                .build();
        // The unique name is the given name prefixed with name_, while the tag is the name itself;
        // for recent, the work is name_recent, and REPLACE cancels a running recent before this
        // one starts.
        workManager.beginUniqueWork("name_" + name, ExistingWorkPolicy.REPLACE, request).enqueue();
    }
}
