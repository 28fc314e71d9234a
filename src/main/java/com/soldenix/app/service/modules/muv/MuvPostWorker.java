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
 * Fetches a page of a muv tab (input "module_id") from its Blogger or WordPress source into the
 * database. A refresh replaces the tab's posts with the first page; a load more ("is_load_more")
 * adds the next page, found through the tab's Blogger next-page token or WordPress page number.
 * Enqueued as "muv_post_refresh_work{id}" and "muv_load_more_work{id}".
 */
public class MuvPostWorker extends Worker {

    public MuvPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        int moduleId = getInputData().getInt("module_id", 0);
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        CategoryEntry category = database.muvCategoryDao().getByModuleId(moduleId);
        if (category == null) {
            return Result.failure();
        }
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(category.source);
        String pageToken = isLoadMore ? AppPrefs.getBloggerMuvNextPageToken(context, moduleId) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpMuvPageNumber(context, moduleId) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            // the last page is already stored
            return Result.success();
        }
        try {
            PostSource.Page page = PostSource.fetchPage(category.source, category.apiUrl, category.categoryId,
                    null, null, pageToken, pageNumber, ModulePosts.perPage(context));
            List<MuvPost> posts = MuvPosts.toMuvPosts(page.posts, moduleId);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    database.muvPostDao().deleteByModuleId(moduleId);
                }
                database.muvPostDao().insertAll(posts);
                // before the rows show: reaching them may ask for the next page at once
                AppPrefs.setBloggerMuvNextPageToken(context, moduleId, page.nextPageToken);
                AppPrefs.setWpMuvPageNumber(context, moduleId, pageNumber + 1);
            });
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
