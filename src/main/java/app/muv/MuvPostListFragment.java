/*
 * Shows one module's posts as a paged grid read from the local database, with pull-to-refresh,
 * loading more at the bottom, and post taps and menu picks that may pass through an interstitial
 * first. onCreateView inflates the views and builds the adapter, and onViewCreated then wires the
 * grid, gets the view model and feeds a LivePagedList for this module into the view model's
 * postList mediator. It also observes WorkManager work by tag. moduleArgs is the state they share:
 * refresh, load-more and the paged source all read "module_id" from it, and it is saved and
 * restored under "key_bundle". Taps and menu picks are parked in pendingDetailArgs or
 * pendingMenuItem until the interstitial closes, or are opened at once when no interstitial is
 * loaded.
 */
package app.muv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenix.R;
import app.adapter.MuvPostListAdapter;
import app.base.BaseFragment;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import com.soldenix.app.listeners.GridRetryClickListener;
import com.soldenix.app.model.MuvPost;
import app.mub.adapter.BundleIntents;
import app.prefs.PreferenceChangeListener;
import com.soldenix.app.settings.AppSettings;
import com.soldenix.app.tasks.RefreshTask;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostListRecentActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostListSavedActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostListSearchActivity;
import com.soldenix.app.ui.view.AutoFitGridRecyclerView;
import com.soldenix.app.viewmodel.MuvPostListViewModel;
import com.soldenix.app.viewmodel.PostBoundaryCallback;

import java.util.Locale;
import java.util.concurrent.Executor;

public class MuvPostListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, MuvPostListAdapter.PostClickListener {

    /**
     * Holds the arguments of the tapped post while an interstitial shows; it is set in onPostClick
     * and cleared by openPostDetail once the detail screen starts.
     */
    public Bundle pendingDetailArgs = null;
    /**
     * Holds a menu pick that onOptionsItemSelected does not handle itself, until openMenuItem runs
     * it and sets this back to null.
     */
    public MenuItem pendingMenuItem = null;
    public SwipeRefreshLayout swipeRefresh;
    public AutoFitGridRecyclerView resultsGrid;
    public ProgressBar loadMoreBar;
    public View emptyView;
    public View errorView;
    public MuvPostListAdapter adapter;
    public MuvPostListViewModel viewModel;
    /**
     * The fragment arguments; onViewCreated reads "module_id" from them without a null check, so
     * they must be set before the view is made.
     */
    public Bundle moduleArgs;
    /**
     * The paged source that this fragment added to the view model's postList. It is removed when
     * the view is made again, so only the newest source feeds the list.
     */
    public LiveData<PagedList<MuvPost>> pagedSource;
    /**
     * Registered in every onResume and unregistered in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // moduleArgs is only replaced when arguments exist; onViewStateRestored may overwrite it
        // later from the saved bundle.
        if (bundle != null) moduleArgs = bundle;
    }

    // Refresh the posts
    @Override
    public void onRefresh() {
        refreshPosts();
    }

    /**
     * Does nothing until both the view model and moduleArgs exist, so it is a no-op before
     * onViewCreated. Otherwise it first resets this module's stored paging cursors (the Blogger
     * next-page token to "" and the WordPress page number to 1), then queues RefreshTask on the
     * disk executor and asks the view model to refresh.
     */
    public final void refreshPosts() {
        MuvPostListViewModel listViewModel = viewModel;
        if (listViewModel != null && moduleArgs != null) {
            int moduleId = moduleArgs.getInt("module_id");
            AppPrefs.setBloggerMuvNextPageToken(requireContext(), moduleId, "");
            AppPrefs.setWpMuvPageNumber(requireContext(), moduleId, 1);
            listViewModel.appExecutors.diskIO.execute(new RefreshTask(listViewModel, moduleId));
            viewModel.refreshPosts(moduleArgs);
        }
    }

    @Override
    public void onDestroyView() {
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    /**
     * The title toggle and refresh are consumed here. Any other item is parked in pendingMenuItem
     * and run either after the interstitial or right away, and false is returned for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.menu_toggle_title) {
            Context context = requireContext();
            // Stores the opposite of the current checkmark; the checkmark itself is not changed
            // here, only the preference.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("is_show_muv_title", !menuItem.isChecked()).apply();
            return true;

        } else if (menuItem.getItemId() == R.id.menu_refresh) {
            // Refresh the posts
            refreshPosts();
            return true;
        }

        // The item is stored before the ad shows, so the path that runs after the ad closes can
        // find it; the host activity must be MyMainActivity or the cast throws.
        pendingMenuItem = menuItem;
        if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            openMenuItem(pendingMenuItem);
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefresh != null) {
            // After 250 ms the spinner is stopped, so it does not stay on while the tab is away.
            // swipeRefresh is checked again when the action runs.
            swipeRefresh.postOnAnimationDelayed(() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 250);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onDestroyView.
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final MuvPostListAdapter listAdapter = this.adapter;
        resultsGrid.setItemAnimator(new DefaultItemAnimator());
        resultsGrid.setAdapter(listAdapter);
        resultsGrid.setEmptyView(emptyView);
        resultsGrid.setErrorView(errorView);
        // Asks for more posts only when the grid cannot scroll further down and has come to rest.
        // It skips that when a refresh spinner or the load-more bar is showing, or when the grid
        // holds fewer items than the page threshold.
        resultsGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    boolean isRefreshing = swipeRefresh != null && swipeRefresh.isRefreshing();
                    if (isRefreshing) return;
                    if (loadMoreBar != null && loadMoreBar.getVisibility() == View.VISIBLE)
                        return;
                    if (recyclerView.getAdapter() == null) return;
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    AppSettings config = AppUtils.getAppSettings(requireContext());
                    // The threshold is postsPerPage with a floor of 15. With postsPerPage 10 or no
                    // settings it is 15, so 12 items trigger nothing; with postsPerPage 20, 19
                    // items trigger nothing and 20 do.
                    int nextPageThreshold = config != null && config.postsPerPage >= 15 ? config.postsPerPage : 15;
                    if (itemCount >= nextPageThreshold) {
                        if (viewModel != null && moduleArgs != null) {
                            // Offline, only a toast is shown and no request is made.
                            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                                viewModel.loadMorePosts(moduleArgs);
                            } else {
                                String hint = getString(R.string.error_msg_not_network_connection);
                                Toast.makeText(requireContext(), hint, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // The view model is scoped to this fragment, so the same instance and its postList survive
        // when the view is made again.
        viewModel = new ViewModelProvider(this).get(MuvPostListViewModel.class);
        Bundle bundle = moduleArgs;
        AppSettings settings = AppUtils.getAppSettings(viewModel.getApplication().getApplicationContext());
        int pageSize;
        // Uses the same floor of 15 as the scroll threshold; keep the two in step. For example,
        // postsPerPage 8 gives pages of 15, and postsPerPage 30 gives pages of 30.
        if (settings == null || (pageSize = settings.postsPerPage) < 15) {
            pageSize = 15;
        }
        // With placeholders enabled, rows not yet loaded read as null items, which is why
        // onPostClick returns on a null post. A prefetch distance of 5 asks for more data when the
        // user is within 5 items of the loaded edge.
        PagedList.Config pagedListConfig = new PagedList.Config.Builder()
                .setPageSize(pageSize)
                .setPrefetchDistance(5)
                .setEnablePlaceholders(true)
                .build();
        int listModuleId = bundle.getInt("module_id");
        DataSource.Factory<Integer, MuvPost> factory =
                viewModel.repository.database.muvPostDao().getPostsByModuleId(listModuleId);
        Executor executor = viewModel.appExecutors.diskIO;
        // Rows come from the DAO query for this module, and database reads run on the disk
        // executor. When the local data runs out, the boundary callback receives the view model
        // and the same bundle.
        LiveData<PagedList<MuvPost>> livePagedList = new LivePagedListBuilder<>(factory, pagedListConfig)
                .setBoundaryCallback(new PostBoundaryCallback(viewModel, bundle))
                .setFetchExecutor(executor)
                .build();
        MediatorLiveData<PagedList<MuvPost>> postList = viewModel.postList;
        // A view made again for the same fragment replaces its earlier source instead of adding a
        // second one.
        if (pagedSource != null) {
            postList.removeSource(pagedSource);
        }
        pagedSource = livePagedList;
        // Each new PagedList from the source is pushed into the mediator with setValue, which the
        // observers below then receive.
        postList.addSource(livePagedList, postList::setValue);

        // The same ProgressObserver class observes both the post list (mode 0) and the load-more
        // work (mode 1).
        viewModel.postList.observe(getViewLifecycleOwner(), new ProgressObserver(this, 0));

        int moduleId = moduleArgs.getInt("module_id");
        // Tags join a fixed prefix and the module id; module 7 gives "muv_post_refresh_work7" and
        // "muv_load_more_work7".
        String refreshTag = "muv_post_refresh_work" + moduleId;
        // Removes finished work records before the tag observers attach.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(refreshTag).observe(getViewLifecycleOwner(), new ListUpdateObserver(this));

        String loadMoreTag = "muv_load_more_work" + moduleId;
        viewModel.workManager.getWorkInfosByTagLiveData(loadMoreTag).observe(getViewLifecycleOwner(), new ProgressObserver(this, 1));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore the saved-instance bundle and scroll position
        if (savedInstanceState != null) {
            moduleArgs = savedInstanceState.getBundle("key_bundle");
            if (resultsGrid != null && resultsGrid.getLayoutManager() != null) {
                // Restore previous state (including selected item index and scroll position)
                Parcelable state = savedInstanceState.getParcelable("parcelable.recycler.layout");
                // Scroll position is restored by hand here because the adapter's restoration
                // policy is PREVENT.
                resultsGrid.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muv_grid, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout_muv);
        resultsGrid = view.findViewById(R.id.muv_grid);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);

        Button retryButton = view.findViewById(R.id.retry_btn);
        // Retry on the error view goes through GridRetryClickListener with this fragment.
        retryButton.setOnClickListener(new GridRetryClickListener(this));

        ImageView iconView = view.findViewById(R.id.empty_icon);
        if (iconView != null) iconView.setImageDrawable(AppCompatResources
                .getDrawable(requireContext(), R.drawable.ic_muv_outline_96dp));

        // SwipeRefreshLayout
        swipeRefresh.setColorSchemeResources(AppUtils.getSwipeRefreshColorRes(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(AppUtils.getSwipeRefreshColorRes(requireContext(), false));
        swipeRefresh.setOnRefreshListener(this);

        adapter = new MuvPostListAdapter(requireContext(), this);
        // PREVENT keeps the RecyclerView from restoring its layout state by itself;
        // onViewStateRestored restores it from "parcelable.recycler.layout" instead.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // moduleArgs is saved so that onViewStateRestored can put it back after the fragment is
        // made again.
        outState.putBundle("key_bundle", moduleArgs);
        if (resultsGrid != null && resultsGrid.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout", resultsGrid.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * Search, saved and recently watched each open their own activity with no animation. The
     * request item builds a mail subject: with the label "Sci-Fi" it reads "<request> —
     * [<title_muv>] [sci-fi]", the label lower-cased with Locale.US. pendingMenuItem is cleared
     * for every item, including ones that match no branch.
     */
    public final void openMenuItem(MenuItem menuItem) {
        Intent intent;
        if (menuItem.getItemId() == R.id.action_search) {
            intent = new Intent();
            intent.setClass(requireContext(), MuvPostListSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);

        } else if (menuItem.getItemId() == R.id.action_favorite) {
            intent = new Intent();
            intent.setClass(requireContext(), MuvPostListSavedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);

        } else if (menuItem.getItemId() == R.id.action_recent_watched) {
            intent = new Intent();
            intent.setClass(requireContext(), MuvPostListRecentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            requireActivity().startActivity(intent);

        } else if (menuItem.getItemId() == R.id.menu_request) {
            String title = getString(R.string.request);
            title = String.format("%s — [%s]", title,
                    getString(R.string.title_muv));
            String category = AppUtils.getRequestLabel(requireContext());
            if (!TextUtils.isEmpty(category)) {
                category = category.toLowerCase(Locale.US);
                title = String.format("%s [%s]", title, category);
            }
            String emailAddress = AppConfig.getAppContactEmailMuv();
            AppUtils.sendEmail(requireActivity(), title, null, emailAddress);
        }
        pendingMenuItem = null;
    }

    /**
     * A tapped poster waits in pendingDetailArgs while a loaded interstitial shows; its closing
     * opens it (MuvPendingPostOpener). Without an interstitial the post opens at once.
     */
    @Override
    public void onPostClick(int position) {
        MuvPost post = null;
        try {
            // A position that the adapter cannot serve throws and is ignored, which leaves post
            // null.
            post = adapter.differ.getItem(position);
        } catch (Exception ignored) {
        }
        if (post == null) {
            return;
        }
        pendingDetailArgs = buildPostArgs(post);
        if (((MyMainActivity) requireActivity()).isInterstitialLoaded()) {
            ((MyMainActivity) requireActivity()).showInterstitialAd();
        } else {
            openPostDetail(pendingDetailArgs);
        }
    }

    /**
     * Copies the post into the keys that openPostDetail and the detail activities read. isWeb and
     * isIframe become true only when they equal 1; 0, 2 or -1 all give false.
     */
    public final Bundle buildPostArgs(MuvPost entry) {
        Bundle args = new Bundle();
        args.putString("post_id", entry.postId);
        args.putInt("module_id", entry.moduleId);

        args.putString("title", entry.title);
        args.putString("date", entry.date);
        args.putLong("date_millis", entry.dateMillis);
        args.putString("content", entry.content);
        // Muv - format
        args.putString("format", entry.format);

        args.putString("posta", entry.posta);
        args.putString("thumb", entry.thumb);
        args.putString("thumbFull", entry.thumbFull);
        // Muv extras
        args.putString("videoUrl", entry.videoUrl);
        args.putString("x_stream_data", entry.xStreamData);
        args.putString("b_url", entry.url);
        args.putString("b_categories", entry.categories);
        args.putString("b_tags", entry.tags);

        args.putBoolean("is_web", entry.isWeb == 1);
        args.putBoolean("is_iframe", entry.isIframe == 1);
        return args;
    }


    /**
     * Picks the screen by format. "video" in any case goes to the Exo player when the post is
     * neither web nor iframe, to the YouTube screen when videoUrl is a YouTube URL, and to the web
     * screen otherwise. Every other format uses PostDetailActivity. For example, format "Video"
     * with is_iframe true and a YouTube URL opens MuvPostDetailYoutubeActivity. "format" must be
     * non-null, or equalsIgnoreCase throws.
     */
    public final void openPostDetail(Bundle extras) {
        Intent toPostDetailActivity = BundleIntents.newIntentWithBundle("i_bundle", extras);
        Class<?> activityClass = PostDetailActivity.class;  // Default

        if (extras.getString("format").equalsIgnoreCase("video")) {
            if (!extras.getBoolean("is_web")
                    && !extras.getBoolean("is_iframe"))
                activityClass = MuvPostDetailExoActivity.class;
            else if (AppUtils.isYoutubeUrl(extras.getString("videoUrl")))
                activityClass = MuvPostDetailYoutubeActivity.class;
            else activityClass = MuvPostDetailWebActivity.class;
        }

        // Move to the next activity
        openActivity(toPostDetailActivity, activityClass, extras);
        // Cleared only after the activity has started, so an interstitial closing later finds
        // nothing left to open.
        pendingDetailArgs = null;
    }
}
