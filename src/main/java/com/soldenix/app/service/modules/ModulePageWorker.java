/*
 * Template for module page workers. doWork asks the subclass what to fetch and picks the page from
 * the subclass's stored token or number. It then fetches that page through PostSource and hands it
 * to store. A subclass supplies request, nextPageToken, nextPageNumber and store, and storeRelated
 * is a helper that a store can use to write the related list.
 */
package com.soldenix.app.service.modules;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.posts.model.PostItem;

import java.util.ArrayList;
import java.util.List;

import app.model.RecentPost;

/**
 * What the mub and muv page workers share: a refresh fetches the first page of a source, a load
 * more ("is_load_more") the next one, found through the stored Blogger next-page token or
 * WordPress page number; a Blogger source with no next-page token has no more pages. The
 * subclasses name the source and the stored token and number, and store the page.
 */
public abstract class ModulePageWorker extends Worker {

    protected ModulePageWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * What to fetch, as {source, apiUrl, labels, query, excludeId}; null when there is nothing
     * to fetch it from.
     */
    protected abstract String[] request(AppDatabase database);

    /** The stored Blogger token of the next page. */
    protected abstract String nextPageToken(Context context);

    /** The stored WordPress number of the next page. */
    protected abstract int nextPageNumber(Context context);

    /**
     * Stores the page's posts (in place of the old ones unless isLoadMore) and the token and
     * number of the page after it.
     */
    protected abstract void store(Context context, AppDatabase database, PostSource.Page page,
                                  int pageNumber, boolean isLoadMore);

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        AppDatabase database = ((MyApplication) context).getRepository().database;
        String[] request = request(database);
        // A null request means there is no source to read from, so the work fails without making a
        // request.
        if (request == null) {
            return Result.failure();
        }
        // Every source other than wordpress is handled as Blogger, the same test fetchPage uses.
        boolean isBlogger = !PostSource.WORDPRESS.equalsIgnoreCase(request[0]);
        // A refresh ignores the stored state and asks for the first page, while a load more reads
        // the subclass's stored values.
        String pageToken = isLoadMore ? nextPageToken(context) : "";
        int pageNumber = isLoadMore ? nextPageNumber(context) : 1;
        if (isLoadMore && isBlogger && TextUtils.isEmpty(pageToken)) {
            // the last page is already stored
            return Result.success();
        }
        try {
            // The indexes follow the order request returns, and the page size is the same perPage
            // value the paged lists use.
            PostSource.Page page = PostSource.fetchPage(request[0], request[1], request[2], request[3], request[4],
                    pageToken, pageNumber, ModulePosts.perPage(context));
            // store runs only after a successful fetch, so a failed fetch leaves both the stored
            // posts and the stored page state as they were.
            store(context, database, page, pageNumber, isLoadMore);
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }

    /** The related list of the post on screen gets the page's posts (in place of the old ones unless isLoadMore). */
    protected static void storeRelated(AppDatabase database, PostSource.Page page, boolean isLoadMore) {
        List<PostItem> posts = new ArrayList<>();
        for (RecentPost post : page.posts) {
            posts.add(ModulePosts.toRelatedPost(post));
        }
        // The delete and the insert run in one transaction, so an observer never sees the emptied
        // table between them.
        database.runInTransaction(() -> {
            if (!isLoadMore) {
                database.relatedPostDao().deleteAll();
            }
            database.relatedPostDao().insertAll(posts);
        });
    }
}
