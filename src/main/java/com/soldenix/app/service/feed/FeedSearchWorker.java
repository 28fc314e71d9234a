/*
 * Fills the search results table for one query by searching every stored feed in parallel. doWork
 * starts one FeedSearchTask per feed on a pool of three threads. search is the per-feed step: it
 * asks the feed for matching items and inserts them with that feed's own fields. isStopped is
 * checked before the request and before the insert, so a stopped search stops adding results.
 */
package com.soldenix.app.service.feed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.app.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.feed.work.FeedSearchTask;
import app.feed.work.RssParser;
import app.model.RssFeed;
import app.model.FeedEntry;
import data.AppRepository;
import entities.EntrySearchResult;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Searches every feed for the input "search_query" (one task per feed) and fills the search
 * results table, which the search screen shows.
 */
public class FeedSearchWorker extends Worker {

    private final OkHttpClient client = new OkHttpClient();

    public FeedSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String query = getInputData().getString("search_query");
        // A null or empty query fails the work before any feed is read.
        if (TextUtils.isEmpty(query)) {
            return Result.failure();
        }
        AppRepository repository = ((MyApplication) getApplicationContext()).getRepository();
        // At most three feeds are fetched at once.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        for (RssFeed feed : repository.database.feedDao().getAll()) {
            executor.execute(new FeedSearchTask(this, repository, feed, query, 0));
        }
        // shutdown lets queued tasks finish but accepts no new ones. awaitTermination then waits
        // at most a minute, and success is returned whether or not every task ended within it.
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupted wait fails the work, but the tasks already started keep running.
            return Result.failure();
        }
        return Result.success();
    }

    /**
     * Asks the feed for the items that hold the query (its RSS with "s=query") and adds them to
     * the results, with the feed's own fields.
     */
    public void search(AppRepository repository, RssFeed feed, String query) {
        // a newer search has replaced this one
        if (isStopped()) {
            return;
        }
        // The query is appended as s=..., joined with & when the feed URL already has a query. For
        // example, a URL ending in ?feed=rss2 with the query hello world gives
        // ?feed=rss2&s=hello%20world.
        String url = feed.url + (feed.url.contains("?") ? "&" : "?") + "s=" + Uri.encode(query);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            List<EntrySearchResult> results = new ArrayList<>();
            for (FeedEntry item : RssParser.parse(response.body().string())) {
                EntrySearchResult result = new EntrySearchResult();
                result.feedId = feed.id;
                result.guid = item.guid;
                result.feedTitle = feed.title;
                result.feedImageUrl = feed.imageUrl;
                result.feedLink = feed.link;
                result.title = item.title;
                result.description = item.description;
                result.author = item.author;
                result.pubDate = item.pubDate;
                result.link = item.link;
                result.category = item.category;
                result.comments = item.comments;
                result.enclosure = item.enclosure;
                result.imageUrl = item.imageUrl;
                results.add(result);
            }
            // Results are inserted in one call, and only if any were found and the work was not
            // stopped while the request ran.
            if (!results.isEmpty() && !isStopped()) {
                repository.database.entryDao().insertSearchResults(results);
            }
        } catch (Exception ignored) {
        }
    }
}
