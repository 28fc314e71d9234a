/*
 * Reuses PostsViewModel's paging and work plumbing for related video posts, switching it to video
 * mode under its own work names. The constructor runs the inherited init at once and exposes the
 * inherited postsLiveData as posts. loadInitialPosts copies source into the inherited args before
 * enqueueing, so source must be set first; loadMorePosts reuses whatever args hold by then.
 * cancelWork targets the two work names above by tag.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.work.ExistingWorkPolicy;

import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.posts.viewmodel.PostsViewModel;

/**
 * The related posts of the video module's detail screens: the post in source (a post bundle),
 * under the work names "related_post_video_refresh_work" and "related_video_post_load_more_work".
 */
public class RelatedPostsViewModel extends PostsViewModel {

    public static final String VIDEO_REFRESH_WORK = "related_post_video_refresh_work";
    public static final String VIDEO_LOAD_MORE_WORK = "related_video_post_load_more_work";

    public Bundle source;
    public LiveData<PagedList<PostItem>> posts;

    public RelatedPostsViewModel(@NonNull Application application) {
        super(application);
        // Set before the inherited init is called on the next line.
        isVideo = true;
        init();
        posts = postsLiveData;
    }

    /** Replaces the related list with the first page of source's related posts. */
    public void loadInitialPosts() {
        args = source;
        // REPLACE restarts a refresh already pending or running, so the new source always wins.
        enqueue(VIDEO_REFRESH_WORK, false, ExistingWorkPolicy.REPLACE);
    }

    /** Drops the finished work, so the work observers see only the loads of this screen. */
    public void observeWork() {
        // pruneWork removes finished records of all the app's work, not only these two names.
        workManager.pruneWork();
    }

    @Override
    public void loadMorePosts() {
        // KEEP drops this request while a load more of the same name is still pending.
        enqueue(VIDEO_LOAD_MORE_WORK, true, ExistingWorkPolicy.KEEP);
    }

    @Override
    public void cancelWork() {
        workManager.cancelAllWorkByTag(VIDEO_REFRESH_WORK);
        workManager.cancelAllWorkByTag(VIDEO_LOAD_MORE_WORK);
    }
}
