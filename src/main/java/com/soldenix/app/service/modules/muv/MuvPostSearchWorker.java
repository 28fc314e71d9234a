package com.soldenix.app.service.modules.muv;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.CategoryEntry;
import app.config.AppPrefs;

/**
 * Searches the muv source (that of the first tab) for input "search_query" and stores the results
 * with the muv posts under ModulePosts.SEARCH_MODULE_ID. A new search replaces the results, a load
 * more ("is_load_more") adds the next page. Enqueued as "muv_post_search_refresh_work" and
 * "muv_post_search_load_more_work".
 */
public class MuvPostSearchWorker extends Worker {

    public MuvPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String query = getInputData().getString("search_query");
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        List<CategoryEntry> categories = database.muvCategoryDao().getAll();
        if (TextUtils.isEmpty(query) || categories.isEmpty()) {
            return Result.failure();
        }
        CategoryEntry category = categories.get(0);
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(category.source);
        String pageToken = isLoadMore ? AppPrefs.getBloggerMuvNextPageTokenSearch(context) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpMuvPageNumberSearch(context) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        try {
            PostSource.Page page = PostSource.fetchPage(category.source, category.apiUrl, null, query, null,
                    pageToken, pageNumber, ModulePosts.perPage(context));
            List<MuvPost> posts = MuvPosts.toMuvPosts(page.posts, ModulePosts.SEARCH_MODULE_ID);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    database.muvPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
                }
                database.muvPostDao().insertAll(posts);
            });
            AppPrefs.setBloggerMuvNextPageTokenSearch(context, page.nextPageToken);
            AppPrefs.setWpMuvPageNumberSearch(context, pageNumber + 1);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
