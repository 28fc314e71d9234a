/*
 * Runs a YouTube video search through the first YouTube sub-module's API. The results go into the
 * same video table as channel and playlist videos, tagged with SEARCH_KIND_ID so they can be
 * cleared apart. There is one stored next-page token for search, not keyed by query, plus a
 * searching flag that is set around the fetch and always cleared in finally.
 */
package com.soldenix.app.service.modules.youtube;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.video.VideoPosts;

import java.util.List;

import app.config.AppPrefs;
import modules.SubModuleEntry;

/**
 * Searches YouTube (through the API of the first YouTube sub-module) for input "search_query" and
 * stores the videos under SEARCH_KIND_ID. A new search replaces them, a load more ("is_load_more")
 * adds the next page. Enqueued as "youtube_search_refresh_work" and "youtube_search_load_more_work".
 */
public class YoutubeSearchWorker extends Worker {

    /** The kind id under which the search results are stored with the YouTube videos. */
    public static final int SEARCH_KIND_ID = -1;

    public YoutubeSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String query = getInputData().getString("search_query");
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        List<SubModuleEntry> subModules = database.subModuleDao().getByType(VideoPosts.TYPE_YOUTUBE);
        // A null or empty query, or no YouTube sub-module, fails before any call.
        if (TextUtils.isEmpty(query) || subModules.isEmpty()) {
            return Result.failure();
        }
        // A new search ignores the stored token and starts at the first page.
        String pageToken = isLoadMore ? AppPrefs.getYoutubeNextPageToken(context) : "";
        // An empty stored token on a load more means the last page is already stored, so the
        // worker succeeds without a call.
        if (isLoadMore && TextUtils.isEmpty(pageToken)) {
            return Result.success();
        }
        // The flag goes up only after the early returns, so only a real fetch ever raises it.
        AppPrefs.setYoutubeSearchingFlag(context, true);
        try {
            // With a non-empty query, fetchVideos takes the search endpoint with q, so the null
            // uniqueId and false isChannel are not read. The kind id tags every row.
            YoutubeSource.Page page = YoutubeSource.fetchVideos(subModules.get(0).apiUrl, SEARCH_KIND_ID, null, false,
                    query, pageToken, YoutubeVideoWorker.PAGE_SIZE);
            database.runInTransaction(() -> {
                if (!isLoadMore) {
                    // A new search clears only rows under SEARCH_KIND_ID. Channel and playlist
                    // videos in the same table are untouched.
                    database.videoDao().deleteByKind(SEARCH_KIND_ID);
                }
                database.videoDao().insertAll(page.videos);
            });
            // The token is saved only after the rows commit. An empty token from the last page
            // makes the next load more return early.
            AppPrefs.setYoutubeNextPageToken(context, page.nextPageToken);
            return Result.success();
        } catch (Exception e) {
            // The token stays as it was, so a load more can repeat the same page.
            return Result.failure();
        } finally {
            AppPrefs.setYoutubeSearchingFlag(context, false);
        }
    }
}
