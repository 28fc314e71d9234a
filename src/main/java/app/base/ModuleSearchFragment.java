/*
 * Base for a module's search screen. The options menu expands a SearchView at once; submitting
 * trims the query, stores it, resets the module's pages and enqueues the worker under the refresh
 * work name. Scrolling to the bottom enqueues it under the load-more name with is_load_more set.
 * Results come only from getResults in the database, through the view model into the adapter's
 * differ, and two work-tag observers drive the main spinner, the not-found view and the load-more
 * bar. The query survives recreation through saved state, and a fresh start deletes earlier
 * results first.
 */
package app.base;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.soldenix.R;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.ui.view.AutoFitGridRecyclerView;

import app.config.NetworkUtils;
import app.mub.adapter.BundleIntents;
import viewmodel.ModuleListViewModel;

/**
 * Searches the posts of a module (mub or muv). A submitted query starts the module's search worker
 * afresh; reaching the end of the results asks for the next page. The results are paged from the
 * database; a tapped one opens its detail screen. The module supplies its adapter, table and pages.
 */
public abstract class ModuleSearchFragment<T, A extends RecyclerView.Adapter<?>> extends BaseFragment {

    public A adapter;
    public AutoFitGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public ProgressBar loadMoreBar;
    public View notFoundView;
    public SearchView searchView;
    /**
     * The last submitted query; null until a search is made or state is restored, and sent with
     * every page request.
     */
    public String searchQuery;
    public ModuleListViewModel<T> viewModel;

    private final int titleRes;
    private final int iconRes;
    private final Class<? extends ListenableWorker> worker;
    private final String refreshWork;
    /**
     * Kept apart from refreshWork so the first-page spinner and the load-more bar can be driven
     * separately.
     */
    private final String loadMoreWork;
    private final Class<?> exo;
    private final Class<?> youtube;
    private final Class<?> web;

    /**
     * module names the work ("mub_post_search_refresh_work"); exo, youtube and web are the module's
     * detail screens.
     */
    protected ModuleSearchFragment(String module, int titleRes, int iconRes,
                                   Class<? extends ListenableWorker> worker,
                                   Class<?> exo, Class<?> youtube, Class<?> web) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.worker = worker;
        // For module mub this yields mub_post_search_refresh_work, and the next line yields
        // mub_post_search_load_more_work.
        refreshWork = module + "_post_search_refresh_work";
        loadMoreWork = module + "_post_search_load_more_work";
        this.exo = exo;
        this.youtube = youtube;
        this.web = web;
    }

    /** The adapter of the results, handing taps to this fragment. */
    protected abstract A createAdapter();

    /** The adapter's paged list. */
    protected abstract AsyncPagedListDiffer<T> differ();

    /** Deletes the results of an earlier search (off the main thread). */
    protected abstract void deleteResults();

    /** The module's search results in the database. */
    protected abstract DataSource.Factory<Integer, T> getResults();

    /** Starts the module's search pages from the first. */
    protected abstract void resetSearchPages();

    /** The post bundle of a result, as the detail screens read it. */
    protected abstract Bundle createBundle(T post);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the options-menu callbacks below to run at all.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restores the query so retry and load-more keep working after recreation; on a fresh
            // start it stays null.
            searchQuery = savedInstanceState.getString("search_query", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_view);
        if (searchMenuItem == null) return;
        // The search field opens at once; closing it leaves the screen.
        searchMenuItem.expandActionView();
        // Returning false from collapse keeps the field expanded while back navigation leaves the
        // screen.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                requireActivity().onBackPressed();
                return false;
            }
        });
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            // The hint reads as the search label, a dash, then the module title.
            searchView.setQueryHint(String.format("%s - %s", getString(R.string.search), getString(titleRes)));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Trimmed so that a blank query becomes empty and search ignores it.
                    search(query.trim());
                    // Clearing focus hides the keyboard; returning false leaves the SearchView's
                    // default submit handling in place.
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone never starts a search.
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_post_search, container, false);
        recyclerView = view.findViewById(R.id.rvSearchList);
        progressBar = view.findViewById(R.id.progress);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        notFoundView = view.findViewById(R.id.result_not_found);
        ImageView iconView = view.findViewById(R.id.empty_icon);
        iconView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), iconRes));
        // Retries the last query; with none yet, search ignores the tap.
        view.findViewById(R.id.retrySearchButton).setOnClickListener(v -> search(searchQuery));
        adapter = createAdapter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // At the bottom, with no load running, a full page asks for the next one.
                if (rv.canScrollVertically(1) || newState != RecyclerView.SCROLL_STATE_IDLE) return;
                // A running first search or load-more blocks another request.
                if (progressBar.getVisibility() == View.VISIBLE || loadMoreBar.getVisibility() == View.VISIBLE) return;
                // Fewer items than one page means the results are complete; for example, 7 items
                // with a perPage of 10 never asks for more.
                if (TextUtils.isEmpty(searchQuery) || adapter.getItemCount() < ModulePosts.perPage(requireContext())) return;
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    enqueueSearch(true);
                } else {
                    Toast.makeText(requireContext(), R.string.error_msg_not_network_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewModel = new ViewModelProvider(this).get(ModuleListViewModel.class);
        if (savedInstanceState == null) {
            // The results of an earlier visit are not shown again.
            viewModel.repository.executor.execute(this::deleteResults);
        }
        // The same results table is observed for the whole visit, so pages the worker writes later
        // appear through it.
        viewModel.load(getResults());
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> differ().submitList(posts));
        // Removes finished work records that WorkManager allows to prune before either tag is
        // observed.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(refreshWork).observe(getViewLifecycleOwner(), workInfos -> {
            if (workInfos == null || workInfos.isEmpty()) return;
            // Only the first WorkInfo for the tag is read; failed and cancelled runs also count as
            // finished.
            boolean finished = workInfos.get(0).getState().isFinished();
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
            // A finished search that found nothing says so, with a retry.
            notFoundView.setVisibility(finished && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
        viewModel.workManager.getWorkInfosByTagLiveData(loadMoreWork).observe(getViewLifecycleOwner(), workInfos -> {
            if (workInfos == null || workInfos.isEmpty()) return;
            // Visible only while the first load-more WorkInfo is unfinished.
            loadMoreBar.setVisibility(workInfos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that recreation keeps the last query; null is stored when nothing has been
        // searched.
        outState.putString("search_query", searchQuery);
    }

    /**
     * Searches for query from its first page; an empty query is ignored. The query is kept as the
     * last one searched, which a request names.
     */
    public final void search(String query) {
        // An empty query leaves the previous search, its results and its pages untouched.
        if (TextUtils.isEmpty(query)) return;
        searchQuery = query;
        // Also persists the query in default shared preferences under search_query.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("search_query", query).apply();
        // Pages restart before the request so the worker begins at the first page.
        resetSearchPages();
        notFoundView.setVisibility(View.GONE);
        enqueueSearch(false);
    }

    private void enqueueSearch(boolean isLoadMore) {
        // Every request carries the current query and whether it asks for a next page.
        Data input = new Data.Builder()
                .putString("search_query", searchQuery)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        // The work name decides which observer, and so which spinner, reacts to this run.
        viewModel.enqueue(worker, isLoadMore ? loadMoreWork : refreshWork, input);
    }

    /** Opens the detail screen of the result at position. */
    protected final void openPost(int position) {
        // getItem gives null for a position not yet loaded, so a tap there does nothing.
        T post = differ().getItem(position);
        if (post == null) return;
        Bundle bundle = createBundle(post);
        // The bundle travels in the intent under i_bundle, and detailActivity picks exo, youtube,
        // web or the generic screen from it.
        openActivity(BundleIntents.newIntentWithBundle("i_bundle", bundle),
                PostBundles.detailActivity(bundle, exo, youtube, web), bundle);
    }
}
