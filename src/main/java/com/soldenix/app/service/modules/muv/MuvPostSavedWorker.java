/*
 * Rebuilds the muv saved list from the saved posts. Their ids and save times are looked up across
 * the distinct muv sources, and the matches are written into the muv post table under the reserved
 * SAVED_MODULE_ID. The clear and the insert share one transaction, and the refreshed flag is set
 * only after it commits. Failures return Result.failure without setting the flag.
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
import saved.SavedPost;

/**
 * Builds the muv saved list from the saved posts: those the muv sources have, with their current
 * content, newest first, stored with the muv posts under MuvPosts.SAVED_MODULE_ID. Then marks the
 * list built (is_saved_muv_refreshed). Enqueued as "saved_muv_post_refresh_work".
 */
public class MuvPostSavedWorker extends Worker {

    public MuvPostSavedWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppDatabase database = ((MyApplication) context).getRepository().database;
        // Entry i of postIds and of savedAt describe the same saved post, so the two lists must
        // stay aligned.
        List<String> postIds = new ArrayList<>();
        List<Long> savedAt = new ArrayList<>();
        for (SavedPost post : database.savedPostDao().getAll()) {
            postIds.add(post.postId);
            savedAt.add(post.savedAt);
        }
        try {
            List<RecentPost> posts = ModulePosts.findPosts(MuvPosts.sources(database), postIds, savedAt);
            database.runInTransaction(() -> {
                // Only rows under SAVED_MODULE_ID are cleared, so the tab and search rows in the
                // same table survive; the delete and insert commit as one.
                database.muvPostDao().deleteByModuleId(MuvPosts.SAVED_MODULE_ID);
                database.muvPostDao().insertAll(MuvPosts.toMuvPosts(posts, MuvPosts.SAVED_MODULE_ID));
            });
            // Set only after a committed write, so a failed run never marks the saved list built.
            AppPrefs.setSavedMuvRefreshed(context, true);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
