/*
 * Starts background fetches of one YouTube channel's or playlist's videos through WorkManager.
 * refresh and loadMore differ only in their work name prefix and is_load_more flag; both go
 * through enqueue, which builds a one-time YoutubeVideoWorker request with the kind id, unique id
 * and channel flag. Names are per kind id, so a refresh and a load more of one kind can run
 * together while duplicates of one kind are dropped. posts is an empty mediator for the screen to
 * attach its paged source to.
 */
package viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.service.modules.youtube.YoutubeVideoWorker;

import app.model.YoutubeVideo;
import data.AppExecutors;
import data.AppRepository;

/**
 * The videos of one YouTube channel or playlist (a kind), which the list pages from the database
 * into posts. YoutubeVideoWorker fetches the kind's pages: the first one under
 * "tag_kind_video_refresh_work{kind}", the next one under "tag_kind_load_more_work{kind}".
 */
public class VideoListViewModel extends AndroidViewModel {

    public final AppRepository repository;
    public final AppExecutors appExecutors;
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<YoutubeVideo>> posts = new MediatorLiveData<>();

    public VideoListViewModel(@NonNull Application application) {
        super(application);
        // The casts require the app's Application object to be a MyApplication; any other class
        // fails with ClassCastException.
        repository = ((MyApplication) application).getRepository();
        appExecutors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the kind's first page; a refresh already running is kept. */
    public void refresh(int kindId, String uniqueId, boolean isChannel) {
        // kindId 12 gives the name tag_kind_video_refresh_work12; uniqueId is not part of the
        // name, so two requests with the same kindId but different uniqueId share one unique work.
        enqueue("tag_kind_video_refresh_work" + kindId, kindId, uniqueId, isChannel, false);
    }

    /** Fetches the kind's next page; a load more already running is kept. */
    public void loadMore(int kindId, String uniqueId, boolean isChannel) {
        enqueue("tag_kind_load_more_work" + kindId, kindId, uniqueId, isChannel, true);
    }

    private void enqueue(String name, int kindId, String uniqueId, boolean isChannel, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putInt("kind_id", kindId)
                .putString("unique_id", uniqueId)
                .putBoolean("is_channel", isChannel)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(YoutubeVideoWorker.class)
                .setInputData(input)
                .addTag(name)
                .build();
        // KEEP: while a work of this name is enqueued or running, the new request is discarded;
        // after it finishes, a new one runs.
        workManager.beginUniqueWork(name, ExistingWorkPolicy.KEEP, request).enqueue();
    }
}
