/*
 * Searches feed entries: a submitted query is handed to a FeedSearchWorker through WorkManager,
 * and results are read back as a paged list from the local database through SearchViewModel. The
 * options menu supplies the SearchView, onPrepareOptionsMenu wires its listeners, and the query
 * field, saved across recreation, is submitted again when the menu is prepared. runSearch and the
 * listeners depend on the view model created in onViewCreated. A tapped result opens its link, and
 * htmlToSummary turns HTML text into a short plain preview.
 */
package app.feed.entry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import listeners.FragmentEventListener;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import adapters.SearchResultsAdapter;
import analytics.Analytics;
import app.config.AppConfig;
import app.config.AppUtils;
import app.dispatch.PostsObserver;
import entities.EntrySearchResult;
import viewmodels.SearchViewModel;

import com.soldenix.R;
import com.soldenix.app.service.feed.FeedSearchWorker;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import org.jsoup.Jsoup;


public class EntrySearchFragment extends Fragment implements
        SearchResultsAdapter.Callbacks {

    public static final String TAG = EntrySearchFragment.class.getSimpleName();

    /**
     * Last submitted or focused query text; restored in onCreateView and written back into the
     * SearchView.
     */
    public String query;

    public SearchResultsAdapter searchAdapter;
    public RecyclerEmptyErrorView resultsView;

    public ProgressBar progressBar;
    public SearchView searchView;
    public SearchViewModel searchViewModel;

    /**
     * Null or empty queries are ignored. Old results are cleared first, and REPLACE under one
     * unique work name cancels a search that is still pending or running, so only the latest
     * query's work stays queued.
     */
    public static void runSearch(EntrySearchFragment fragment,
                                  String query) {
        if (!TextUtils.isEmpty(query)) {

            // save search query, can be used by the searchView
            fragment.query = query;

            fragment.searchViewModel.clearResults();

            // Application context, so the enqueued work does not hold on to the fragment's
            // context.
            Context applicationContext = fragment.searchViewModel.context.getApplicationContext();

            Data data =
                    new Data.Builder()
                            .putString("search_query", query)
                            .build();

            // The tag is the one onViewCreated observes for the work state.
            OneTimeWorkRequest searchRequest =
                    new OneTimeWorkRequest.Builder(FeedSearchWorker.class)
                            .setInputData(data)
                            .addTag("tag_x_feed_search_work")
                            .build();

            WorkManager.getInstance(applicationContext)
                    .beginUniqueWork("feed_x_search_work_name", ExistingWorkPolicy.REPLACE, searchRequest)
                    .enqueue();

            // send log via analytics, when user searches
            Analytics.logSearch(fragment.requireContext(), query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_entry_search,
                container, false);

        // Restores the query saved in onSaveInstanceState; a missing or null value becomes an
        // empty string.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("search_query", "");
        }

        resultsView = rootView.findViewById(R.id.recycler_view_list);
        progressBar = rootView.findViewById(R.id.progressBar);

        searchAdapter = new SearchResultsAdapter(
                requireContext(), R.layout.list_item_entry_compact, this);
        searchAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        // Results need no empty view here; the list is only given its layout manager, animator and
        // adapter.
        setupList(searchAdapter);

        return rootView;
    }

    private void setupList(RecyclerView.Adapter adapter) {

        RecyclerView.LayoutManager layoutManager;

        layoutManager = new LinearLayoutManager(requireContext());

        resultsView.setLayoutManager(layoutManager);
        resultsView.setItemAnimator(new DefaultItemAnimator());
        resultsView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        final MenuItem item = menu.findItem(R.id.action_search_view);
        if (item != null) {
            // Expands the search action at once, so the screen opens with the field active.
            item.expandActionView();
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the expansion go ahead.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // leave the screen when the search view collapses
                    requireActivity().onBackPressed();
                    // Returning false keeps the item from collapsing; the back press leaves the
                    // screen instead.
                    return false;
                }
            });


            // Can be null if the menu item has no action view, so the wiring below is skipped in
            // that case.
            searchView = (SearchView) item.getActionView();

            if (searchView != null) {

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone never searches; only a submit does.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        try {
                            // Trimmed first, so a query of only spaces becomes empty and runSearch
                            // ignores it; any exception is swallowed so that focus is still
                            // cleared.
                            runSearch(EntrySearchFragment.this, query.trim());
                        } catch (Exception ignored) {
                        }

                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                        // false lets the SearchView also carry out its default submit handling.
                        return false;
                    }
                });

                // Kind 0 of the shared listener: it copies the typed text into query and clears
                // results when the field gains focus.
                searchView.setOnQueryTextFocusChangeListener(
                        new SearchFocusListener(this));

                if (!TextUtils.isEmpty(query)) {
                    // true resubmits the restored query, which runs the search again after
                    // recreation.
                    searchView.setQuery(query, true);
                }


            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key matches the one onCreateView reads back.
        outState.putString(
                "search_query", query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                                   Bundle savedInstanceState) {

        // listen for all posts from local db
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        // Paged source over the DAO's search results query.
        DataSource.Factory<Integer, EntrySearchResult> factory =
                searchViewModel.repository.database.entryDao().searchResults();
        // Pages of 20, a prefetch when within 20 items of the end, a first load of 60 (three
        // pages), and placeholders so the list has its full size at once.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(20)
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(60)
                .build();
        // Database pages are fetched on the view model's disk IO executor.
        LiveData<PagedList<EntrySearchResult>> pagedResults =
                new LivePagedListBuilder<>(factory, config)
                        .setFetchExecutor(searchViewModel.appExecutors.diskIO)
                        .build();
        MediatorLiveData<PagedList<EntrySearchResult>> results = searchViewModel.results;
        // Forwards every new paged list into the view model's results, which the observer below
        // watches.
        results.addSource(pagedResults, results::setValue);
        searchViewModel.results.observe(getViewLifecycleOwner(), new PostsObserver(this));

        // listen for the state of the search work
        searchViewModel.workManager.getWorkInfosByTagLiveData("tag_x_feed_search_work")
                .observe(getViewLifecycleOwner(), new FragmentEventListener(this));
    }

    @Override
    public void onDestroy() {

        // Results are cleared before super.onDestroy().
        searchViewModel.clearResults();
        super.onDestroy();
    }

    /**
     * A tapped result opens its page, in the app's web view or the browser as AppConfig says.
     */
    @Override
    public void onSearchResultClick(EntrySearchResult result) {
        if (AppConfig.isUseCustomWebview()) {
            AppUtils.openInWebView(requireActivity(), result.link);
        } else {
            AppUtils.openInBrowser(requireActivity(), result.link);
        }
    }

    /**
     * Cuts the input to 2048 chars before parsing, extracts the text with Jsoup and caps it at 156
     * chars plus an ellipsis. Example: 3000 chars of HTML are parsed as the first 2048; if that
     * yields 200 chars of text, the result is the first 156 plus "…". Null, empty or failing input
     * gives "".
     */
    public final String htmlToSummary(String text) {
        String content = "";
        if (!TextUtils.isEmpty(text)) {
            try {
                // trim the text to pick first 2k chars..
                String trimmedText = text.length() > 2048 ? text.substring(0, 2048) : text;
                content = Jsoup.parse(trimmedText, "").text();

                if (content.length() > 156)
                    content = content.substring(0, 156) + "\u2026";
            } catch (Exception ignored) {
            }
        }
        return content;
    }

}
