package com.soldenix.app.service.modules.mub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.Category;
import app.config.AppPrefs;

/**
 * Searches the mub source (that of the first tab) for input "search_query" and stores the results
 * with the mub posts under ModulePosts.SEARCH_MODULE_ID. A new search replaces the results, a load
 * more ("is_load_more") adds the next page. Enqueued as "mub_post_search_refresh_work" and
 * "mub_post_search_load_more_work".
 */
public class MubPostSearchWorker extends Worker {

    public MubPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String query = getInputData().getString("search_query");
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        List<Category> categories = database.mubCategoryDao().getAll();
        if (TextUtils.isEmpty(query) || categories.isEmpty()) {
            return Result.failure();
        }
        Category category = categories.get(0);
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(category.source);
        String pageToken = isLoadMore ? AppPrefs.getBloggerMubNextPageTokenSearch(context) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpMubPageNumberSearch(context) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        try {
            PostSource.Page page = PostSource.fetchPage(category.source, category.apiUrl, null, query, null,
                    pageToken, pageNumber, ModulePosts.perPage(context));
            List<MubPost> posts = MubPosts.toMubPosts(page.posts, ModulePosts.SEARCH_MODULE_ID);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    database.mubPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
                }
                database.mubPostDao().insertAll(posts);
            });
            AppPrefs.setBloggerMubNextPageTokenSearch(context, page.nextPageToken);
            AppPrefs.setWpMubPageNumberSearch(context, pageNumber + 1);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
