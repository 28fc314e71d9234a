package com.soldenix.app.service.modules.muv;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.ArrayList;
import java.util.List;

import app.category.CategoryEntry;
import app.config.AppPrefs;
import app.model.PostDraft;

/**
 * Fetches the posts related to the muv post on screen (input "post_id", "b_categories" and, when
 * it came from a tab, "module_id"): the posts of its source filed under its labels, without
 * itself. A refresh replaces the related list with the first page, a load more ("is_load_more")
 * adds the next one. Enqueued as "related_muv_post_refresh_work" and
 * "related_muv_post_load_more_work".
 */
public class MuvRelatedPostWorker extends Worker {

    public MuvRelatedPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        CategoryEntry category = database.muvCategoryDao().getByModuleId(getInputData().getInt("module_id", 0));
        if (category == null) {
            List<CategoryEntry> categories = database.muvCategoryDao().getAll();
            if (categories.isEmpty()) return Result.failure();
            category = categories.get(0);
        }
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(category.source);
        String pageToken = isLoadMore ? AppPrefs.getBloggerMuvNextPageTokenRelated(context) : "";
        int pageNumber = isLoadMore ? AppPrefs.getWpMuvPageNumberRelated(context) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        try {
            PostSource.Page page = PostSource.fetchPage(category.source, category.apiUrl,
                    getInputData().getString("b_categories"), null, getInputData().getString("post_id"),
                    pageToken, pageNumber, ModulePosts.perPage(context));
            List<PostItem> posts = new ArrayList<>();
            for (PostDraft post : page.posts) {
                posts.add(ModulePosts.toRelatedPost(post));
            }
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    database.relatedPostDao().deleteAll();
                }
                database.relatedPostDao().insertAll(posts);
            });
            AppPrefs.setBloggerMuvNextPageTokenRelated(context, page.nextPageToken);
            AppPrefs.setWpMuvPageNumberRelated(context, pageNumber + 1);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
