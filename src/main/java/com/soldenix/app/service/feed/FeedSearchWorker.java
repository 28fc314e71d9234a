package com.soldenix.app.service.feed;

import android.content.Context;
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
import app.model.DeepLinkEntry;
import app.model.FeedEntry;
import data.AppRepository;
import entities.EntrySearchResult;

/**
 * Searches the stored entries of every feed for the input "search_query" and fills the search
 * results table, which the search screen shows.
 */
public class FeedSearchWorker extends Worker {

    public FeedSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String query = getInputData().getString("search_query");
        if (TextUtils.isEmpty(query)) {
            return Result.failure();
        }
        AppRepository repository = ((MyApplication) getApplicationContext()).getRepository();
        ExecutorService executor = Executors.newFixedThreadPool(3);
        for (DeepLinkEntry feed : repository.database.deepLinkDao().getAll()) {
            executor.execute(new FeedSearchTask(this, repository, feed, query, 0));
        }
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return Result.success();
    }

    /**
     * Adds the feed's entries that hold the query to the results. A result keeps its entry's id,
     * so that it opens that entry.
     */
    public void search(AppRepository repository, DeepLinkEntry feed, String query) {
        // a newer search has replaced this one
        if (isStopped()) {
            return;
        }
        try {
            List<EntrySearchResult> results = new ArrayList<>();
            for (FeedEntry entry : repository.database.entryDao().searchEntries(feed.id, query)) {
                EntrySearchResult result = new EntrySearchResult();
                result.id = entry.id;
                result.feedId = entry.feedId;
                result.guid = entry.guid;
                result.feedTitle = entry.feedTitle;
                result.feedImageUrl = entry.feedImageUrl;
                result.feedLink = entry.feedLink;
                result.title = entry.title;
                result.description = entry.description;
                result.author = entry.author;
                result.pubDate = entry.pubDate;
                result.link = entry.link;
                result.content = entry.content;
                result.category = entry.category;
                result.comments = entry.comments;
                result.enclosure = entry.enclosure;
                result.imageUrl = entry.imageUrl;
                results.add(result);
            }
            if (!results.isEmpty()) {
                repository.database.entryDao().insertSearchResults(results);
            }
        } catch (Exception ignored) {
        }
    }
}
