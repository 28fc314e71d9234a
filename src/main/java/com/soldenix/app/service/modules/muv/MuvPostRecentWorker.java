/*
 * Rebuilds the muv recently watched table from the opened posts. It collects their ids and open
 * times, looks them up with ModulePosts.findPosts across the distinct muv sources, and replaces
 * the table in one transaction with a single batch insert. The refreshed flag is set only after
 * the write succeeds. Any exception from the lookup or the write returns Result.failure and leaves
 * the flag unchanged.
 */
package com.soldenix.app.service.modules.muv;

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

/**
 * Builds the muv recently watched list from the opened posts: those the muv sources have, with
 * their current content, newest first. Then marks the list built (is_recent_muv_refreshed).
 * Enqueued as "recent_muv_post_refresh_work".
 */
public class MuvPostRecentWorker extends Worker {

    public MuvPostRecentWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase database = ((MyApplication) context).getRepository().database;
        // Parallel lists: entry i in each comes from the same opened post, so both must stay the
        // same length and order.
        List<String> postIds = new ArrayList<>();
        List<Long> savedAt = new ArrayList<>();
        for (RecentPost post : database.recentPostDao().getAll()) {
            postIds.add(post.postId);
            savedAt.add(post.savedAt);
        }
        try {
            List<RecentPost> posts = ModulePosts.findPosts(MuvPosts.sources(database), postIds, savedAt);
            // The clear and the batch insert commit together or not at all, so a failure keeps the
            // previous list visible.
            database.runInTransaction(() -> {
                database.recentMuvPostDao().deleteAll();
                database.recentMuvPostDao().insertAll(MuvPosts.toRecentPosts(posts));
            });
            // Only a committed write gets here, so the flag never marks a list that failed.
            AppPrefs.setRecentMuvRefreshed(context, true);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
