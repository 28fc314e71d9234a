package mub;

import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import com.soldenix.R;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.mub.MubPostSearchWorker;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;
import com.soldenix.app.ui.view.AutoFitGridRecyclerView;

import app.base.BaseFragment;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import app.mub.adapter.BundleIntents;
import app.mub.adapter.FeedAdapter;
import viewmodel.ModuleListViewModel;

/**
 * Searches the mub posts. A submitted query starts MubPostSearchWorker afresh; reaching the end of
 * the results asks for the next page. The results are paged from the database; a tapped one opens
 * its detail screen.
 */
public class MubResultsFragment extends BaseFragment implements FeedAdapter.FeedAdapterListener {

    public FeedAdapter adapter;
    public AutoFitGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public ProgressBar loadMoreBar;
    public View notFoundView;
    public SearchView searchView;
    public String searchQuery;
    public ModuleListViewModel<MubPost> viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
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
            searchView.setQueryHint(String.format("%s - %s", getString(R.string.search), getString(R.string.title_mub)));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query.trim());
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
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
        iconView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_mub_tv_96dp));
        view.findViewById(R.id.retrySearchButton).setOnClickListener(v -> search(searchQuery));
        adapter = new FeedAdapter(requireContext(), this);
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
                if (progressBar.getVisibility() == View.VISIBLE || loadMoreBar.getVisibility() == View.VISIBLE) return;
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
            viewModel.repository.executor.execute(() ->
                    viewModel.repository.database.mubPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID));
        }
        viewModel.load(viewModel.repository.database.mubPostDao().getPostsByModuleId(ModulePosts.SEARCH_MODULE_ID));
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> adapter.differ.submitList(posts));
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData("mub_post_search_refresh_work").observe(getViewLifecycleOwner(), workInfos -> {
            if (workInfos == null || workInfos.isEmpty()) return;
            boolean finished = workInfos.get(0).getState().isFinished();
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
            // A finished search that found nothing says so, with a retry.
            notFoundView.setVisibility(finished && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
        viewModel.workManager.getWorkInfosByTagLiveData("mub_post_search_load_more_work").observe(getViewLifecycleOwner(), workInfos -> {
            if (workInfos == null || workInfos.isEmpty()) return;
            loadMoreBar.setVisibility(workInfos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("search_query", searchQuery);
    }

    /**
     * Searches for query from its first page; an empty query is ignored. The query is kept as the
     * last one searched, which a request names.
     */
    public final void search(String query) {
        if (TextUtils.isEmpty(query)) return;
        searchQuery = query;
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("search_query", query).apply();
        AppPrefs.setBloggerMubNextPageTokenSearch(requireContext(), "");
        AppPrefs.setWpMubPageNumberSearch(requireContext(), 1);
        notFoundView.setVisibility(View.GONE);
        enqueueSearch(false);
    }

    private void enqueueSearch(boolean isLoadMore) {
        Data input = new Data.Builder()
                .putString("search_query", searchQuery)
                .putBoolean("is_load_more", isLoadMore)
                .build();
        viewModel.enqueue(MubPostSearchWorker.class,
                isLoadMore ? "mub_post_search_load_more_work" : "mub_post_search_refresh_work", input);
    }

    @Override
    public void onLoadItem(int position) {
        MubPost post = adapter.differ.getItem(position);
        if (post == null) return;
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
        // The same screens as from the tabs.
        Class<?> activityClass = PostDetailActivity.class;
        if ("video".equalsIgnoreCase(post.format)) {
            if (post.isWeb != 1 && post.isIframe != 1) {
                activityClass = MubPostDetailExoActivity.class;
            } else if (AppUtils.isYoutubeUrl(post.videoUrl)) {
                activityClass = MubPostDetailYoutubeActivity.class;
            } else {
                activityClass = MubPostDetailWebActivity.class;
            }
        }
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        openActivity(intent, activityClass, bundle);
    }
}
