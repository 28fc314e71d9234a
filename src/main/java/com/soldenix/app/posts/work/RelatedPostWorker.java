/*
 * Runs one fetch of related posts for PostsViewModel and writes it to related_posts, which the
 * view model's paged list observes. The stored page state decides which page a load more asks for,
 * and it is advanced after each successful write. That state is a Blogger next-page token plus a
 * WordPress page number, kept separately for video and non-video screens.
 */
package com.soldenix.app.posts.work;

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

import app.config.AppPrefs;
import app.model.RecentPost;
import modules.SubModuleEntry;

/**
 * Fetches the posts related to the video post on screen (input "post_id", "b_categories" and,
 * when it came from a video tab, "module_id"): the posts of that sub-module's source (else of the
 * first video sub-module) filed under its labels, without itself. A refresh replaces the related
 * list with the first page, a load more ("is_load_more") adds the next one. "is_video" keeps the
 * paging of the video module's detail screens apart from the post detail screens'.
 */
public class RelatedPostWorker extends Worker {

    public RelatedPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        boolean isVideo = getInputData().getBoolean("is_video", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        SubModuleEntry module = database.subModuleDao().getById(getInputData().getInt("module_id", 0));
        // A module id of 0 (absent) or an id of another type falls back to the first video
        // sub-module; if there is none at all, the work fails.
        if (module == null || !"sub_module_video".equals(module.type)) {
            List<SubModuleEntry> modules = database.subModuleDao().getByType("sub_module_video");
            if (modules.isEmpty()) return Result.failure();
            module = modules.get(0);
        }
        // Any source other than wordpress, in any case, is read as Blogger, the same test
        // fetchPage uses.
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(module.source);
        // A refresh always starts from the first page, with an empty token and page 1.
        String pageToken = !isLoadMore ? "" : isVideo ? AppPrefs.getBloggerVideoNextPageTokenRelated(context)
                : AppPrefs.getBloggerNextPageTokenRelated(context);
        int pageNumber = !isLoadMore ? 1 : isVideo ? AppPrefs.getWpVideoPageNumberRelated(context)
                : AppPrefs.getWordpressPageNumberRelated(context);
        // An empty stored token on a load more means the last Blogger page is already in the
        // table, so nothing is fetched.
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        try {
            PostSource.Page page = PostSource.fetchPage(module.source, module.apiUrl,
                    getInputData().getString("b_categories"), null, getInputData().getString("post_id"),
                    pageToken, pageNumber, ModulePosts.perPage(context));
            List<PostItem> posts = new ArrayList<>();
            for (RecentPost post : page.posts) {
                posts.add(ModulePosts.toRelatedPost(post));
            }
            // Deleting and inserting in one transaction keeps the paged list from showing an empty
            // list between the two steps of a refresh.
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    database.relatedPostDao().deleteAll();
                }
                database.relatedPostDao().insertAll(posts);
            });
            // Both the token and the number are stored whatever the source. For example, a refresh
            // fetches page 1 and stores 2, so the next load more asks for page 2.
            if (isVideo) {
                AppPrefs.setBloggerVideoNextPageTokenRelated(context, page.nextPageToken);
                AppPrefs.setWpVideoPageNumberRelated(context, pageNumber + 1);
            } else {
                AppPrefs.setBloggerNextPageTokenRelated(context, page.nextPageToken);
                AppPrefs.setWordpressPageNumberRelated(context, pageNumber + 1);
            }
            return Result.success();
        } catch (Exception e) {
            // On failure the stored page state is left untouched, so a later load more asks for
            // the same page again.
            return Result.failure();
        }
    }
}
