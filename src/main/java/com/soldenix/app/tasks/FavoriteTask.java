/*
 * Toggles a post's favourite state on a background thread. run first checks whether a saved row
 * exists for the bundle's post id. Then, in one database transaction, it either deletes that id
 * from both saved tables or inserts the post into the saved-post table, and also into the mub
 * table when isMub is set. Afterwards it marks the cached saved lists stale in AppPrefs and posts
 * done to the main looper, so the callback may touch views. The two converters copy the same
 * bundle keys into the two row types.
 */
package com.soldenix.app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.soldenix.app.MyApplication;

import app.config.AppPrefs;
import app.favorites.SavedMubPost;
import data.AppRepository;
import saved.SavedPost;

/**
 * Saves a mub, muv or video post (its post bundle) as a favourite, or removes it when it is saved
 * already, then runs done on the main thread. A mub post goes to the mub saved list at once; the
 * muv and video saved lists are built again the next time they open. Runs on the database
 * executor.
 */
public final class FavoriteTask implements Runnable {

    public final Context context;
    public final Bundle post;
    public final boolean isMub;
    public final Runnable done;

    public FavoriteTask(Context context, Bundle post, boolean isMub, Runnable done) {
        // Only the application context is kept, which run casts to MyApplication, so the queued
        // task holds no activity.
        this.context = context.getApplicationContext();
        this.post = post;
        this.isMub = isMub;
        this.done = done;
    }

    @Override
    public void run() {
        AppRepository repository = ((MyApplication) context).getRepository();
        String postId = post.getString("post_id", "");
        // This is decided before the transaction: a post that has a saved row is removed and any
        // other is added, so running the task twice restores the first state.
        boolean saved = repository.getSavedPost(postId) != null;
        repository.database.runInTransaction(() -> {
            if (saved) {
                // Deletes from both tables whatever isMub says, so a mub post loses both of its
                // rows.
                repository.database.savedPostDao().deleteById(postId);
                repository.database.savedMubPostDao().deleteById(postId);
            } else {
                repository.database.savedPostDao().insert(toSavedPost(post));
                if (isMub) {
                    repository.database.savedMubPostDao().insert(toSavedMubPost(post));
                }
            }
        });
        // Only muv and video posts clear the muv flag; a mub post's list was already changed by
        // the insert or delete above.
        if (!isMub) {
            AppPrefs.setSavedMuvRefreshed(context, false);
        }
        // the video saved list is built from the same saved posts
        AppPrefs.setSavedVideoRefreshed(context, false);
        // A new Handler on the main looper runs done after the transaction has returned, so the
        // callback sees the new saved state.
        new Handler(Looper.getMainLooper()).post(done);
    }

    /**
     * Missing string keys become null, a missing date_millis becomes 0 and missing booleans become
     * false, stored as 0. The id defaults to an empty string, so the row key is never null.
     */
    private static SavedPost toSavedPost(Bundle post) {
        SavedPost row = new SavedPost();
        row.postId = post.getString("post_id", "");
        row.title = post.getString("title");
        row.date = post.getString("date");
        row.dateMillis = post.getLong("date_millis");
        row.content = post.getString("content");
        row.format = post.getString("format");
        row.posta = post.getString("posta");
        row.thumb = post.getString("thumb");
        row.thumbFull = post.getString("thumbFull");
        row.videoUrl = post.getString("videoUrl");
        row.streamData = post.getString("x_stream_data");
        row.blogUrl = post.getString("b_url");
        row.categories = post.getString("b_categories");
        row.tags = post.getString("b_tags");
        row.isWeb = post.getBoolean("is_web") ? 1 : 0;
        row.isIframe = post.getBoolean("is_iframe") ? 1 : 0;
        row.savedAt = System.currentTimeMillis();
        return row;
    }

    /**
     * Reads the same bundle keys as toSavedPost, under the mub row's own field names: format as
     * type, thumb as thumbnail, is_web as isExternal and is_iframe as isEmbed. Each converter
     * stamps savedAt with its own clock reading.
     */
    private static SavedMubPost toSavedMubPost(Bundle post) {
        SavedMubPost row = new SavedMubPost();
        row.id = post.getString("post_id", "");
        row.title = post.getString("title");
        row.date = post.getString("date");
        row.dateMillis = post.getLong("date_millis");
        row.content = post.getString("content");
        row.type = post.getString("format");
        row.posta = post.getString("posta");
        row.thumbnail = post.getString("thumb");
        row.thumbFull = post.getString("thumbFull");
        row.videoUrl = post.getString("videoUrl");
        row.xStreamData = post.getString("x_stream_data");
        row.url = post.getString("b_url");
        row.categories = post.getString("b_categories");
        row.tags = post.getString("b_tags");
        row.isExternal = post.getBoolean("is_web") ? 1 : 0;
        row.isEmbed = post.getBoolean("is_iframe") ? 1 : 0;
        row.savedAt = System.currentTimeMillis();
        return row;
    }
}
