/*
 * Runs one page of a video search against a single source, the first TYPE_VIDEO sub-module. It
 * fetches through PostSource.fetchPage, converts the posts with VideoPosts.toSearchPosts, and
 * writes them into the search table. It then saves the next Blogger token and WordPress page
 * number for the following load more. Those paging values are single preferences, so they always
 * describe the last search run, whatever its query.
 */
package com.soldenix.app.service.modules.video;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.config.AppPrefs;
import model.SearchVideoPost;
import modules.SubModuleEntry;

/**
 * Searches the video source (that of the first post sub-module) for input "search_query" and
 * stores the results. A new search replaces them, a load more ("is_load_more") adds the next page.
 * Enqueued as "post_search_refresh_work" and "post_search_load_more_work".
 */
public class VideoPostSearchWorker extends Worker {

    /** The output of a finished page: how many results it had. */
    public static final String RESULT_COUNT = "result_count";

    public VideoPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String query = getInputData().getString("search_query");
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        List<SubModuleEntry> subModules = database.subModuleDao().getByType(VideoPosts.TYPE_VIDEO);
        // A null or empty query, or no video sub-module, fails before any network call.
        if (TextUtils.isEmpty(query) || subModules.isEmpty()) {
            return Result.failure();
        }
        SubModuleEntry subModule = subModules.get(0);
        // Any source not equal, ignoring case, to PostSource.WORDPRESS counts as Blogger, and so
        // does a null source.
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(subModule.source);
        // A new search starts from an empty token and page 1. A load more resumes from the stored
        // search position.
        String pageToken = isLoadMore ? AppPrefs.getBloggerVideoNextPageTokenSearch(context) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpVideoPageNumberSearch(context) : 1;
        // For Blogger, an empty stored token means the last page is already stored, so the worker
        // succeeds without fetching and without output data. WordPress has no such end check here.
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        try {
            // The search passes the query with no category.
            PostSource.Page page = PostSource.fetchPage(subModule.source, subModule.apiUrl, null, query, null,
                    pageToken, pageNumber, ModulePosts.perPage(context));
            List<SearchVideoPost> posts = VideoPosts.toSearchPosts(page.posts);
            database.runInTransaction(() -> {
                // Only a new search clears earlier results. A load more appends to them.
                if (!isLoadMore) {
                    database.searchVideoPostDao().deleteAll();
                }
                database.searchVideoPostDao().insertAll(posts);
            });
            // The paging state is saved only after the rows commit. For example, a load more of
            // page 3 saves page 4.
            AppPrefs.setBloggerVideoNextPageTokenSearch(context, page.nextPageToken);
            AppPrefs.setWpVideoPageNumberSearch(context, pageNumber + 1);
            // RESULT_COUNT is the size of this page alone, and 0 when the source returned nothing.
            return Result.success(new Data.Builder().putInt(RESULT_COUNT, posts.size()).build());
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
