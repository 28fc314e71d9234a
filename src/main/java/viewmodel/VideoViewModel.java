/*
 * Starts background fetches of one video tab's posts through WorkManager. loadPosts and
 * loadMorePosts both read module_id from the bundle and hand it to enqueue, which builds a
 * one-time VideoPostWorker request carrying the module id and an is_load_more flag. Each kind of
 * fetch has its own unique work name per module, so a refresh and a load more of the same tab can
 * run side by side, while a second request of the same kind is dropped. posts is an empty mediator
 * for the screen to attach its paged source to.
 */
package viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.service.modules.video.VideoPostWorker;

import data.AppExecutors;
import data.AppRepository;
import model.VideoPost;

/**
 * The posts of one video sub-module tab (arguments "module_id"), which the list pages from the
 * database into posts. VideoPostWorker fetches the tab's pages: the first one under
 * "post_refresh_work{id}", the next one under "load_more_work{id}".
 */
public class VideoViewModel extends AndroidViewModel {

    public final AppRepository repository;
    public final AppExecutors executors;
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<VideoPost>> posts = new MediatorLiveData<>();

    public VideoViewModel(@NonNull Application application) {
        super(application);
        // The casts require the app's Application object to be a MyApplication; any other class
        // fails here with ClassCastException.
        repository = ((MyApplication) application).getRepository();
        executors = ((MyApplication) application).getAppExecutors();
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the tab's first page; a refresh already running is kept. */
    public void loadPosts(Bundle args) {
        // getInt returns 0 when module_id is missing, so the work name becomes post_refresh_work0
        // and the worker receives module id 0.
        enqueue("post_refresh_work" + args.getInt("module_id"), args.getInt("module_id"), false);
    }

    /** Fetches the tab's next page; a load more already running is kept. */
    public void loadMorePosts(Bundle args) {
        enqueue("load_more_work" + args.getInt("module_id"), args.getInt("module_id"), true);
    }

    /** Deletes the tab's stored posts (blocking: call it on the disk executor). */
    public void deleteAllPostsByModule(int moduleId) {
        repository.database.videoPostDao().deleteByModuleId(moduleId);
    }

    private void enqueue(String name, int moduleId, boolean isLoadMore) {
        Data input = new Data.Builder()
                .putInt("module_id", moduleId)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoPostWorker.class)
                .setInputData(input)
                .addTag(name)
                .build();
        // KEEP: while a work of this name is enqueued or running, this request is discarded; once
        // the earlier one has finished, the new one runs.
        workManager.beginUniqueWork(name, ExistingWorkPolicy.KEEP, request).enqueue();
    }
}
