/*
 * Refreshes feeds on demand. doWork picks the feeds from its input, enqueues one asynchronous
 * OkHttp call per feed, and blocks on a CountDownLatch sized to the number of feeds.
 * handleResponse and handleFailure each count the latch down once, so the work returns only after
 * one of them has run for every feed.
 */
package com.soldenix.app.service.feed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.feed.work.FeedSyncCallback;
import app.feed.work.FeedSyncTask;
import app.feed.work.RssParser;
import app.model.RssFeed;
import app.model.FeedEntry;
import data.AppRepository;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Refreshes one feed (input "feed_id"), the feeds of a category ("cat_id" with "is_category") or
 * every feed: each feed's RSS is fetched, parsed and handed to FeedSyncTask, which scrapes the
 * article pages and saves the entries one by one. The work ends when every feed is done.
 */
public class FeedSyncWorker extends Worker {

    public final Context context;
    /**
     * Counted down once per feed. It is created in doWork before any call is enqueued, because the
     * handlers use it.
     */
    private CountDownLatch pendingFeeds;

    public FeedSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        AppRepository repository = ((MyApplication) context.getApplicationContext()).getRepository();
        int feedId = getInputData().getInt("feed_id", -1);
        List<RssFeed> feeds;
        // feed_id defaults to -1, so only a positive id selects one feed; an unknown id gives no
        // feeds and the work succeeds at once.
        if (feedId > 0) {
            RssFeed feed = repository.database.feedDao().getById(feedId);
            feeds = feed != null ? Collections.singletonList(feed) : Collections.emptyList();
        } else if (getInputData().getBoolean("is_category", false)) {
            feeds = repository.database.feedDao().getByCategory(getInputData().getInt("cat_id", -1));
        } else {
            feeds = repository.database.feedDao().getAll();
        }

        OkHttpClient client = new OkHttpClient();
        // With no feeds the latch starts at zero and await returns immediately.
        pendingFeeds = new CountDownLatch(feeds.size());
        for (RssFeed feed : feeds) {
            client.newCall(buildRequest(feed.url))
                    .enqueue(new FeedSyncCallback(this, feed.url, client, repository, feed));
        }
        try {
            // Blocks the worker thread while OkHttp's dispatcher threads run the calls.
            pendingFeeds.await();
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return Result.success();
    }

    public Request buildRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    /**
     * Parses the feed's RSS and syncs its entries.
     */
    public void handleResponse(OkHttpClient client, Response response, AppRepository repository,
                               RssFeed feed) {
        try {
            if (response.isSuccessful()) {
                List<FeedEntry> entries = RssParser.parse(response.body().string());
                new FeedSyncTask(this, entries, feedOptions(feed), repository, client, feed).run();
            }
        } catch (Exception ignored) {
        } finally {
            // The finally block closes the response and counts down even when parsing or syncing
            // throws; without it, await would never return for that feed.
            response.close();
            pendingFeeds.countDown();
        }
    }

    /**
     * The feed could not be fetched: it is left as it is.
     */
    public void handleFailure(OkHttpClient client, AppRepository repository, RssFeed feed,
                              boolean networkError) {
        // A failed fetch still counts down, so one unreachable feed cannot hold the work open.
        pendingFeeds.countDown();
    }

    public void saveEntries(AppRepository repository, List<FeedEntry> entries) {
        if (!entries.isEmpty()) {
            repository.database.entryDao().insertEntries(entries);
        }
    }

    /**
     * The sync options of a feed, under the keys FeedSyncTask reads.
     */
    public static Bundle feedOptions(RssFeed feed) {
        Bundle bundle = new Bundle();
        bundle.putInt("num_entries", feed.numEntries);
        bundle.putString("url_protocol", feed.urlProtocol);
        // urlRemove is copied into an ArrayList because a Bundle stores string lists only as
        // ArrayList; null stays null.
        bundle.putStringArrayList("url_remove",
                feed.urlRemove != null ? new ArrayList<>(feed.urlRemove) : null);
        bundle.putString("css_query", feed.cssQuery);
        bundle.putString("remove_css_query", feed.removeCssQuery);
        return bundle;
    }
}
