/*
 * Loads one page of videos for one YouTube channel or playlist, identified by kind_id, which is
 * the id of its sub-module. It reads the sub-module for its API URL, fetches with
 * YoutubeSource.fetchVideos, and writes the rows tagged with the kind id inside one transaction.
 * The next-page token and a searching flag are both kept per kind. The flag is raised just before
 * the fetch and cleared in finally.
 */
package com.soldenix.app.service.modules.youtube;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;

import app.config.AppPrefs;
import modules.SubModuleEntry;

/**
 * Fetches a page of the videos of a YouTube channel or playlist (inputs "kind_id", "unique_id",
 * "is_channel") into the database. A refresh replaces the kind's videos with the first page; a
 * load more ("is_load_more") adds the page of the kind's stored next-page token. Enqueued as
 * "tag_kind_video_refresh_work{kind}" and "tag_kind_load_more_work{kind}".
 */
public class YoutubeVideoWorker extends Worker {

    /** Videos asked for at a time, as the lists page them. */
    public static final int PAGE_SIZE = 20;

    public YoutubeVideoWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // kind_id doubles as the sub-module id looked up below and as the tag on the stored
        // videos. It reads as 0 when absent.
        int kindId = getInputData().getInt("kind_id", 0);
        String uniqueId = getInputData().getString("unique_id");
        // A missing is_channel counts as a channel, so playlists must pass false.
        boolean isChannel = getInputData().getBoolean("is_channel", true);
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        SubModuleEntry subModule = database.subModuleDao().getById(kindId);
        // An unknown sub-module or an empty channel or playlist id fails with nothing fetched.
        if (subModule == null || TextUtils.isEmpty(uniqueId)) {
            return Result.failure();
        }
        // Each kind keeps its own token. A refresh ignores it and starts from the first page.
        String pageToken = isLoadMore ? AppPrefs.getIndexedYoutubeNextPageToken(context, kindId) : "";
        if (isLoadMore && TextUtils.isEmpty(pageToken)) {
            // the last page is already stored
            return Result.success();
        }
        // The flag is keyed by kind and set only after the early returns.
        AppPrefs.setYoutubeSearching(context, kindId, true);
        try {
            // With no query, fetchVideos searches a channel by channelId, newest first, or reads a
            // playlist through playlistItems.
            YoutubeSource.Page page = YoutubeSource.fetchVideos(subModule.apiUrl, kindId, uniqueId, isChannel,
                    null, pageToken, PAGE_SIZE);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    // A refresh deletes only this kind's videos, leaving other kinds and the
                    // search results untouched.
                    database.videoDao().deleteByKind(kindId);
                }
                database.videoDao().insertAll(page.videos);
            });
            // The token is saved only after the write commits. An empty token from the last page
            // makes the next load more return at once.
            AppPrefs.setIndexedYoutubeNextPageToken(context, kindId, page.nextPageToken);
            return Result.success();
        } catch (Exception e) {
            // The token is left as it was, so the same page is requested again on the next load
            // more.
            return Result.failure();
        } finally {
            AppPrefs.setYoutubeSearching(context, kindId, false);
        }
    }
}
