/*
 * Loads one page of a single video sub-module. It reads the sub-module row for its source, feed
 * URL and category, then picks the page from the per-module paging preferences. The page is
 * fetched through PostSource.fetchPage, converted with VideoPosts.toVideoPosts, and written inside
 * one transaction. A per-module loading flag is raised just before the fetch and always lowered in
 * the finally block, and the next token and page number are saved only after a successful write.
 */
package com.soldenix.app.service.modules.video;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.config.AppPrefs;
import model.VideoPost;
import modules.SubModuleEntry;

/**
 * Fetches a page of a video sub-module (input "module_id") from its Blogger or WordPress source
 * into the database. A refresh replaces the sub-module's posts with the first page; a load more
 * ("is_load_more") adds the next page, found through the sub-module's Blogger next-page token or
 * WordPress page number. Enqueued as "post_refresh_work{id}" and "load_more_work{id}".
 */
public class VideoPostWorker extends Worker {

    public VideoPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        int moduleId = getInputData().getInt("module_id", 0);
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        // module_id reads as 0 when absent. An id with no sub-module row fails with nothing
        // changed.
        SubModuleEntry subModule = database.subModuleDao().getById(moduleId);
        if (subModule == null) {
            return Result.failure();
        }
        // Any source that is not WordPress, ignoring case, is paged by token. WordPress is paged
        // by number.
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(subModule.source);
        // The paging values are keyed by moduleId, so each sub-module keeps its own position. A
        // refresh ignores them and starts at page 1 with an empty token.
        String pageToken = isLoadMore ? AppPrefs.getBloggerVideoNextPageToken(context, moduleId) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpVideoPageNumber(context, moduleId) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            // the last page is already stored
            return Result.success();
        }
        // The loading flag is raised only after the early returns. Those paths therefore never set
        // it, and every path past this point clears it in finally.
        AppPrefs.setCurrentVideoPageLoading(context, moduleId, true);
        try {
            // The sub-module's own categoryId narrows the feed. No query is passed.
            PostSource.Page page = PostSource.fetchPage(subModule.source, subModule.apiUrl, subModule.categoryId,
                    null, null, pageToken, pageNumber, ModulePosts.perPage(context));
            List<VideoPost> posts = VideoPosts.toVideoPosts(page.posts, moduleId);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    // A refresh deletes only this module's rows, which toVideoPosts tagged with
                    // moduleId. Other sub-modules keep theirs.
                    database.videoPostDao().deleteByModuleId(moduleId);
                }
                database.videoPostDao().insertAll(posts);
            });
            // Both paging values are overwritten after each page. A refresh of page 1 leaves page
            // number 2 and the token the source returned.
            AppPrefs.setBloggerVideoNextPageToken(context, moduleId, page.nextPageToken);
            AppPrefs.setWpVideoPageNumber(context, moduleId, pageNumber + 1);
            return Result.success();
        } catch (Exception e) {
            // On failure the paging values stay as they were, so the same page can be asked for
            // again.
            return Result.failure();
        } finally {
            AppPrefs.setCurrentVideoPageLoading(context, moduleId, false);
        }
    }
}
