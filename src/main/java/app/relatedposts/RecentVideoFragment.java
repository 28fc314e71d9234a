/*
 * Shows recent video posts in a vertical list, with an empty view when the list has no items. When
 * the view is created, a shared preference flag is read. If the flag is set, the view model loads
 * the posts at once. If not, a unique background work request is enqueued to fetch them. For the
 * life of the view, both the view model's posts and the status of work under the refresh tag are
 * observed, through observer objects that are handed this fragment. The list's scroll position
 * goes through one bundle key, and toBundle flattens a post into extras.
 */
package app.relatedposts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.R;
import com.soldenix.app.service.modules.video.VideoPostRecentWorker;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import adapter.RecentVideoAdapter;
import app.base.BaseFragment;
import app.muv.ListUpdateObserver;
import model.RecentVideoPost;
import app.dispatch.RecentRefreshObserver;
import viewmodel.RecentVideoViewModel;

public class RecentVideoFragment extends BaseFragment implements RecentVideoAdapter.VideoClickListener {

    public static final int INITIAL_VALUE = 0;

    /**
     * Built again in each onCreateView and attached to the list in onViewCreated, so it always
     * belongs to the current view.
     */
    public RecentVideoAdapter adapter;
    /**
     * Stays null until onCreateView runs, which is why the save and restore paths check it and its
     * layout manager before use.
     */
    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Android calls this after onViewCreated, so the layout manager is already set and
        // restoreListState can apply the saved scroll position.
        restoreListState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_video_post_search, container, false);
        recyclerView = rootView.findViewById(R.id.rvVideoList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // findViewById returns null when the layout has no view with that id, so the icon is only
        // set if the layout provides one.
        if (emptyIcon != null) {
            // AppCompatResources loads the drawable, vectors included, in the same way on every
            // API level the support library covers.
            Drawable emptyDrawable = AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_television_play_24dp);
            emptyIcon.setImageDrawable(emptyDrawable);
        }
        // The fragment acts as the adapter's click listener because it implements
        // RecentVideoAdapter.VideoClickListener.
        adapter = new RecentVideoAdapter(requireContext(), this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list runs top to bottom and is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        // The provider is scoped to this fragment, so the view model outlives configuration
        // changes and a recreated view gets the same instance.
        RecentVideoViewModel viewModel = new ViewModelProvider(this).get(RecentVideoViewModel.class);
        // If the key has never been written, the default false sends a fresh install down the
        // worker branch. This class only reads the flag.
        boolean listBuilt = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("is_recent_video_refreshed", false);
        if (listBuilt) {
            viewModel.loadPosts();
        } else {
            // First run: fetch the recent posts in the background
            Context applicationContext = viewModel.context.getApplicationContext();
            // The tag added here is the one observed below, so the observer sees this request's
            // progress.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoPostRecentWorker.class)
                    .addTag("recent_video_post_refresh_work")
                    .build();
            // With REPLACE, a pending or running request under the same unique name is cancelled
            // in favour of this one, so repeated view creations before the flag is set leave at
            // most one fetch queued.
            WorkManager.getInstance(applicationContext)
                    .beginUniqueWork("name_recent_video_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue();
        }

        // Bound to the view's lifecycle owner, so the observer is removed when the view is
        // destroyed and a recreated view does not stack a second one.
        viewModel.posts.observe(getViewLifecycleOwner(), new ListUpdateObserver(this));

        // Finished work records are removed before the tag query, so the query tends to report the
        // current request rather than earlier completed runs. The prune itself runs
        // asynchronously.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData("recent_video_post_refresh_work")
                .observe(getViewLifecycleOwner(), new RecentRefreshObserver(this, viewModel));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Stored under the same key restoreListState reads back.
            outState.putParcelable(
                    "parcelable.recycler.layout",
                    recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * A null bundle means a fresh start, so there is nothing to restore.
     */
    private void restoreListState(Bundle bundle) {
        if (bundle != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable listState = bundle.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Each post field is copied under a fixed key. The int flags isWeb and isIframe become true
     * only when they equal exactly 1, so 0 or 2 gives false.
     */
    public final Bundle toBundle(RecentVideoPost post) {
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
}
