/*
 * Searches YouTube through background work and shows the results the work stores. A submitted
 * query enqueues a unique refresh work running YoutubeSearchWorker. The list is a paged view of
 * the stored videos of the search kind, and reaching its last item enqueues a load-more work. Two
 * progress bars follow the two work tags. The query survives recreation through saved state, while
 * stored results of an earlier search are deleted when the screen is created fresh.
 */
package com.soldenix.app.ui.activities.youtube;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import analytics.Analytics;
import com.soldenix.app.service.modules.youtube.YoutubeSearchWorker;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import java.util.List;

import adapters.VideoListAdapter;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.model.YoutubeVideo;
import base.PostListBase;
import data.AppRepository;

/**
 * Searches YouTube: the search field in the toolbar, the videos found below, paged by page token
 * as the list reaches its end. A tap plays the video full screen.
 */
public class YoutubeSearchActivity extends PostListBase implements VideoListAdapter.ItemProvider {

    /**
     * Each constant is both the unique work name and the tag, so enqueue and the progress
     * observers refer to the same work.
     */
    public static final String REFRESH_WORK = "youtube_search_refresh_work";
    public static final String LOAD_MORE_WORK = "youtube_search_load_more_work";

    public VideoListAdapter adapter;
    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar progressBar;
    public ProgressBar loadMoreBar;
    /**
     * Empty until a search is submitted or restored; while it is empty, enqueue does nothing.
     */
    public String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.title_youtube_search);
        }
        recyclerView = findViewById(R.id.rvVideoList);
        progressBar = findViewById(R.id.progress_bar);
        loadMoreBar = findViewById(R.id.loadMoreBar);

        adapter = new VideoListAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));

        AppRepository repository = ((MyApplication) getApplication()).getRepository();
        if (savedInstanceState == null) {
            // the results of an earlier search are not shown again
            repository.executor.execute(() -> repository.database.videoDao().deleteByKind(YoutubeSearchWorker.SEARCH_KIND_ID));
        } else {
            // Restores the query written in onSaveInstanceState, or empty if it is missing, for
            // the search field and for later load-more works.
            query = savedInstanceState.getString("search_query", "");
        }
        // Pages of 20 videos; the next page starts loading when 5 items remain before the end of
        // what is loaded.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(5)
                .build();
        new LivePagedListBuilder<>(repository.database.videoDao().getCategoryVideos(YoutubeSearchWorker.SEARCH_KIND_ID), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<YoutubeVideo>() {
                    @Override
                    public void onItemAtEndLoaded(@NonNull YoutubeVideo itemAtEnd) {
                        // KEEP leaves a load-more work that is already queued or running in place,
                        // so reaching the end again does not start a duplicate; with an empty
                        // query nothing is enqueued.
                        enqueue(LOAD_MORE_WORK, true, ExistingWorkPolicy.KEEP);
                    }
                })
                .setFetchExecutor(repository.executor)
                .build()
                .observe(this, adapter.differ::submitList);

        WorkManager workManager = WorkManager.getInstance(this);
        // Each bar watches one tag: the main bar for a new search, loadMoreBar for the next page.
        workManager.getWorkInfosByTagLiveData(REFRESH_WORK).observe(this, workInfos -> showProgress(progressBar, workInfos));
        workManager.getWorkInfosByTagLiveData(LOAD_MORE_WORK).observe(this, workInfos -> showProgress(loadMoreBar, workInfos));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_youtube_search;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        MenuItem item = menu.findItem(R.id.action_search_view);
        AppUtils.setupSearchView(this, item);
        // Opened at once, so the screen starts with the search field ready.
        item.expandActionView();
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // closing the search field leaves the screen
                finish();
                // Returns false so the item is not collapsed; finish ends the screen anyway.
                return false;
            }
        });
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search) + " - " + getString(R.string.title_youtube_search));
            // Puts the restored query back into the field without submitting it again.
            searchView.setQuery(query, false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    // Spaces at either end are trimmed, so a query of spaces only becomes empty
                    // and search ignores it.
                    search(text.trim());
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    // Typing alone starts no search; only a submit does.
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", query);
    }

    /** Starts a new search for text, from its first page; an empty text is ignored. */
    public final void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        query = text;
        // The previous query's page token is reset before the new work is queued.
        AppPrefs.setYoutubeNextPageToken(this, "");
        // REPLACE cancels a refresh still running for an older query and starts this one in its
        // place.
        enqueue(REFRESH_WORK, false, ExistingWorkPolicy.REPLACE);
        Analytics.logSearch(this, text);
    }

    private void enqueue(String name, boolean isLoadMore, ExistingWorkPolicy policy) {
        // Guards both callers, so a load-more at the end of the list before any search does
        // nothing.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // The worker receives the query and whether to fetch the next page or start over.
        Data input = new Data.Builder()
                .putString("search_query", query)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(YoutubeSearchWorker.class)
                .setInputData(input)
                .addTag(name)
                .build();
        WorkManager.getInstance(this).beginUniqueWork(name, policy, request).enqueue();
    }

    /** The bar shows while a work of its tag runs. */
    private static void showProgress(ProgressBar bar, List<WorkInfo> workInfos) {
        boolean running = false;
        for (WorkInfo info : workInfos) {
            // Any work of the tag not yet finished (enqueued, running or blocked) keeps the bar
            // shown; an empty list hides it.
            running |= !info.getState().isFinished();
        }
        if (bar != null) {
            bar.setVisibility(running ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public YoutubeVideo getItemAt(int position) {
        try {
            // Any exception, such as a position outside the current list, gives null instead of a
            // crash.
            return adapter.differ.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }
}
