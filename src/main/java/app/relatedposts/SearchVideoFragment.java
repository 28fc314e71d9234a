/*
 * Runs the video search screen. A search field is expanded in the options menu, and each non-empty
 * submitted query goes through performSearch. performSearch resets two paging preferences, cancels
 * the view model's work and enqueues a unique search worker. Results are paged out of the database
 * through a LivePagedListBuilder with a boundary callback. They are forwarded into the view
 * model's MediatorLiveData, which SearchObserver feeds to the adapter. When the list reaches the
 * bottom at rest with no bar showing, more results are requested if the list holds at least a page
 * and the device is online. The query and scroll position are kept across recreation.
 */
package app.relatedposts;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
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

import com.soldenix.R;
import com.soldenix.app.service.modules.video.VideoPostSearchWorker;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import adapter.SearchVideoAdapter;
import analytics.Analytics;
import app.base.BaseFragment;
import config.PageConfig;
import model.SearchVideoPost;
import app.dispatch.PostsObserver;
import app.feed.entry.SearchFocusListener;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import viewmodel.SearchBoundaryCallback;
import viewmodel.SearchVideoViewModel;
import widget.SearchRetryClickListener;

public class SearchVideoFragment extends BaseFragment implements SearchVideoAdapter.VideoClickListener {

    public static final int INITIAL_VALUE = 0;

    public SearchVideoAdapter adapter;
    /**
     * Assigned in onViewCreated. performSearch, the scroll listener and onDestroy all dereference
     * it, so they rely on the view having been created.
     */
    public SearchVideoViewModel viewModel;

    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar progressBar;
    /**
     * Shown and hidden by the kind 1 SearchObserver. The scroll listener treats its visibility as
     * a sign that a load is running.
     */
    public ProgressBar loadMoreBar;
    public View notFoundView;

    /**
     * The last submitted query. It is saved with the instance state and used to refill the search
     * field when the menu is prepared.
     */
    public String searchQuery;
    /**
     * Stays null until the first onPrepareOptionsMenu, which is how a first preparation is told
     * apart from a later one.
     */
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_view);
        if (searchMenuItem != null) {
            // Opens the search field as soon as the menu is prepared, instead of waiting for a
            // tap.
            searchMenuItem.expandActionView();
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the field leaves the screen through a back press. Returning false
                    // stops the collapse itself, so the field stays open.
                    requireActivity().onBackPressed();
                    return false;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the item expand.
                    return true;
                }
            });
            // Only the first preparation of this fragment's menu follows a (re)creation.
            final boolean firstMenu = searchView == null;
            searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                final String search = getString(R.string.search);
                final String title = getString(R.string.title_video);
                // Joins the two strings with a dash. For example, "Search" and "Videos" become
                // "Search - Videos".
                searchView.setQueryHint(String.format("%s - %s", search, title));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // An exception from performSearch is printed and swallowed, so focus is
                        // still cleared afterwards.
                        try {
                            // The query is trimmed first, so an all-blank query becomes empty and
                            // performSearch ignores it.
                            performSearch(SearchVideoFragment.this, query.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                        // Returning false lets SearchView carry out its default handling after the
                        // listener.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning true marks text changes as handled, so typing alone never
                        // starts a search.
                        return true;
                    }
                });
                searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(SearchVideoFragment.this));
                // Resubmits a query restored from saved state, so the results return after
                // recreation; an empty query is skipped. A menu prepared again only shows it.
                if (!TextUtils.isEmpty(searchQuery) && searchView != null) {
                    searchView.setQuery(searchQuery, firstMenu);
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreListState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_post_search, container, false);
        recyclerView = rootView.findViewById(R.id.rvVideoList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        loadMoreBar = rootView.findViewById(R.id.loadMoreBar);
        notFoundView = rootView.findViewById(R.id.result_not_found);
        Button retryButton = notFoundView.findViewById(R.id.retrySearchButton);
        // The retry listener is given this fragment.
        retryButton.setOnClickListener(new SearchRetryClickListener(this));
        adapter = new SearchVideoAdapter(requireContext(), this);
        // With PREVENT, RecyclerView holds back any pending layout state until the adapter's
        // policy allows it.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once nothing more is below. The check runs only
                // when scrolling comes to rest, so it happens once per scroll and not on every
                // frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reached the bottom of the list: load the next page unless a load is running
                    boolean isLoading = false; //to prevent multiple callbacks
                    // Either bar being visible counts as a load in progress.
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        isLoading = true;
                    }
                    if (loadMoreBar != null && loadMoreBar.getVisibility() == View.VISIBLE) {
                        isLoading = true;
                    }
                    if (!isLoading) {
                        // If there is no adapter, the count stays 0. That is below any threshold,
                        // so no load starts.
                        int itemCount = 0;
                        if (recyclerView.getAdapter() != null) {
                            itemCount = recyclerView.getAdapter().getItemCount();
                        }
                        // The threshold is 15 or the configured page size, whichever is larger.
                        // With a page size of 20, a list of 18 items triggers nothing. With a page
                        // size of 10, the threshold stays 15.
                        int loadMoreThreshold = 15;
                        PageConfig pageConfig = AppUtils.getPageConfig(requireContext());
                        if (pageConfig != null && pageConfig.pageSize >= loadMoreThreshold) {
                            loadMoreThreshold = pageConfig.pageSize;
                        }
                        // A list shorter than the threshold never asks for more.
                        boolean postReachedEnd = itemCount >= loadMoreThreshold;
                        if (postReachedEnd && viewModel != null) {
                            if (NetworkUtils.isConnected(requireContext())) {
                                // Continues the query that performSearch stored in the view model.
                                viewModel.loadMore(viewModel.query);
                            } else {
                                String noNetworkMsg = getString(R.string.error_msg_not_network_connection);
                                Toast.makeText(requireContext(), noNetworkMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        viewModel = new ViewModelProvider(this).get(SearchVideoViewModel.class);

        // Page the stored search results, at least 15 per page
        PageConfig pageConfig = AppUtils.getPageConfig(viewModel.context.getApplicationContext());
        int pageSize;
        // pageSize is assigned inside the condition. A missing config or a size under 15 gives 15,
        // so 10 becomes 15 and 25 stays 25.
        if (pageConfig == null || (pageSize = pageConfig.pageSize) < 15) {
            pageSize = 15;
        }
        // A prefetch distance of 5 asks for the next page once access comes within 5 items of the
        // loaded end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(pageSize)
                .setPrefetchDistance(5)
                .build();
        DataSource.Factory<Integer, SearchVideoPost> factory =
                viewModel.repository.database.searchVideoPostDao().getPagedPosts();
        // The boundary callback gets the view model so it can react when the stored data runs out.
        // The data source loads on the view model's disk executor, off the main thread.
        LiveData<PagedList<SearchVideoPost>> pagedPosts = new LivePagedListBuilder<>(factory, config)
                .setBoundaryCallback(new SearchBoundaryCallback(viewModel))
                .setFetchExecutor(viewModel.executors.diskIO)
                .build();
        MediatorLiveData<PagedList<SearchVideoPost>> posts = viewModel.posts;
        // Each paged list built here is forwarded into viewModel.posts, which the observer below
        // watches.
        // Only the first view's list is added: a recreated view keeps the one that already feeds
        // the surviving view model.
        if (posts.getValue() == null) {
            // Each list built here is copied into posts with setValue, on top of what the existing
            // comment above describes.
            posts.addSource(pagedPosts, posts::setValue);
        }

        // Kind 0 submits the paged results to the adapter.
        viewModel.posts.observe(getViewLifecycleOwner(), new SearchObserver(this, 0));
        // Finished work records are pruned asynchronously, so the tag queries below mostly reflect
        // the current runs.
        viewModel.workManager.pruneWork();
        // The tag matches the one that performSearch adds to its request.
        viewModel.workManager.getWorkInfosByTagLiveData("post_search_refresh_work")
                .observe(getViewLifecycleOwner(), new PostsObserver(this));
        // Kind 1 shows loadMoreBar while work under this tag is unfinished.
        viewModel.workManager.getWorkInfosByTagLiveData("post_search_load_more_work")
                .observe(getViewLifecycleOwner(), new SearchObserver(this, 1));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the bar on pause means that, after returning, the scroll check does not count a
        // load as running until SearchObserver shows the bar again.
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restored by restoreListState, which falls back to an empty query.
        outState.putString("search_query", searchQuery);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(
                    "parcelable.recycler.layout",
                    recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    private void restoreListState(Bundle bundle) {
        if (bundle != null) {
            // With the empty default, searchQuery is never null after a restore, and
            // TextUtils.isEmpty in onPrepareOptionsMenu then skips resubmission.
            searchQuery = bundle.getString("search_query", "");
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable listState = bundle.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the view model's outstanding work before the fragment goes away. viewModel must
        // already be set at this point.
        viewModel.cancel();
        super.onDestroy();
    }

    /**
     * Fields are copied under fixed keys. isWeb and isIframe become true only when they equal 1.
     */
    public final Bundle toBundle(SearchVideoPost post) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putString("title", post.title);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("posta", post.posta);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);
        bundle.putString("videoUrl", post.videoUrl);
        bundle.putString("x_stream_data", post.xStreamData);
        bundle.putString("b_url", post.bUrl);
        bundle.putString("b_categories", post.bCategories);
        bundle.putString("b_tags", post.bTags);
        bundle.putBoolean("is_web", post.isWeb == 1);
        bundle.putBoolean("is_iframe", post.isIframe == 1);
        return bundle;
    }

    /**
     * A null or empty query does nothing. Otherwise the query is stored on the fragment and the
     * view model. The token preference is reset to empty and the page number to 1, and any
     * not-found view is hidden. The view model's work is cancelled, a fresh search worker is
     * enqueued, and the search is logged.
     */
    public static void performSearch(SearchVideoFragment fragment, String query) {
        if (!TextUtils.isEmpty(query)) {
            fragment.searchQuery = query;
            AppPrefs.setBloggerVideoNextPageTokenSearch(fragment.requireContext(), "");
            AppPrefs.setWpVideoPageNumberSearch(fragment.requireContext(), 1);
            fragment.notFoundView.setVisibility(View.GONE);
            // The earlier search's work is cancelled before the new request is queued.
            fragment.viewModel.cancel();

            SearchVideoViewModel viewModel = fragment.viewModel;
            viewModel.query = query;
            // Start a fresh search for the new query
            Context applicationContext = viewModel.context.getApplicationContext();
            // is_load_more false marks this as a fresh search and not a next-page request.
            Data inputData = new Data.Builder()
                    .putString("search_query", query)
                    .putBoolean("is_load_more", false)
                    .build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoPostSearchWorker.class)
                    .setInputData(inputData)
                    .addTag("post_search_refresh_work")
                    .build();
            // REPLACE cancels any earlier search still pending or running under this unique name,
            // so only the latest query is fetched.
            WorkManager.getInstance(applicationContext)
                    .beginUniqueWork("name_post_search_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue();
            Analytics.logSearch(fragment.requireContext(), query);
        }
    }
}
