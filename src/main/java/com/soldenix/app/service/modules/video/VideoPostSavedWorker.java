/*
 * Rebuilds the saved video table from the saved-post records. It sends their ids and saved times
 * to ModulePosts.findPosts with the video sources, turns the result into SavedVideoPost rows, and
 * swaps them in inside one transaction. The refreshed flag is set only once the swap has returned.
 */
package com.soldenix.app.service.modules.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePosts;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPrefs;
import app.model.RecentPost;
import saved.SavedPost;

/**
 * Builds the video saved list from the saved posts: those the video sources have, with their
 * current content, newest first. Then marks the list built (is_saved_video_refreshed). Enqueued
 * as "saved_video_post_refresh_work".
 */
public class VideoPostSavedWorker extends Worker {

    public VideoPostSavedWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase database = ((MyApplication) context).getRepository().database;
        List<String> postIds = new ArrayList<>();
        List<Long> savedAt = new ArrayList<>();
        // Both lists grow together in this loop and stay index-aligned, which findPosts relies on
        // to pair each id with its saved time.
        for (SavedPost post : database.savedPostDao().getAll()) {
            postIds.add(post.postId);
            savedAt.add(post.savedAt);
        }
        try {
            List<RecentPost> posts = ModulePosts.findPosts(VideoPosts.sources(database), postIds, savedAt);
            // Clearing and refilling inside one transaction means readers see either the old list
            // or the new one. A throw rolls back the delete too.
            database.runInTransaction(() -> {
                database.savedVideoPostDao().deleteAll();
                database.savedVideoPostDao().insertAll(VideoPosts.toSavedPosts(posts));
            });
            AppPrefs.setSavedVideoRefreshed(context, true);
            return Result.success();
        } catch (Exception e) {
            // Any exception from the fetch or the write lands here. The flag stays unset and the
            // old saved rows remain.
            return Result.failure();
        }
    }
}
