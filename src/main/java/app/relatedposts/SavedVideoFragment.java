/*
 * Shows saved video posts in a vertical list, with an empty view when the list has no items. Its
 * flow matches the recent-posts screen, but it uses its own flag, worker, tag, unique name and
 * observers. If the saved-list flag is set, the view model loads the posts. Otherwise a unique
 * VideoPostSavedWorker request is enqueued. For the life of the view, the posts and the status of
 * work under the saved tag are observed, through observers given this fragment. The scroll
 * position is saved and restored under one bundle key, and toBundle turns a post into extras.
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
import com.soldenix.app.service.modules.video.VideoPostSavedWorker;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import adapter.SavedVideoAdapter;
import app.base.BaseFragment;
import model.SavedVideoPost;
import app.dispatch.PostsObserver;
import app.dispatch.RecentWorkObserver;
import viewmodel.SavedVideoViewModel;

public class SavedVideoFragment extends BaseFragment implements SavedVideoAdapter.VideoClickListener {

    public static final int INITIAL_VALUE = 0;

    /**
     * Replaced in every onCreateView and attached to the list in onViewCreated.
     */
    public SavedVideoAdapter adapter;
    /**
     * Null before onCreateView, so the save and restore methods check it before touching the
     * layout manager.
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
        // Android calls this after onViewCreated, so the layout manager exists by now and the
        // saved position can be applied.
        restoreListState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_video_post_search, container, false);
        recyclerView = rootView.findViewById(R.id.rvVideoList);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.empty_view);
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // The lookup yields null if the layout lacks that id, so the icon is set only when it
        // exists.
        if (emptyIcon != null) {
            Drawable emptyDrawable = AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_television_play_24dp);
            emptyIcon.setImageDrawable(emptyDrawable);
        }
        // This fragment is passed in as the adapter's click listener.
        adapter = new SavedVideoAdapter(requireContext(), this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        // The view model is scoped to this fragment and survives configuration changes, so a
        // recreated view reuses the same instance.
        SavedVideoViewModel viewModel = new ViewModelProvider(this).get(SavedVideoViewModel.class);
        // If the key was never written, the default false makes a first run take the worker
        // branch. The flag is only read here.
        boolean listBuilt = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("is_saved_video_refreshed", false);
        if (listBuilt) {
            viewModel.loadPosts();
        } else {
            // First run: fetch the saved posts in the background
            Context applicationContext = viewModel.context.getApplicationContext();
            // The tag matches the status query below, so that query reports this request.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoPostSavedWorker.class)
                    .addTag("saved_video_post_refresh_work")
                    .build();
            // REPLACE cancels any pending or running request under the same unique name, so only
            // the newest fetch remains.
            WorkManager.getInstance(applicationContext)
                    .beginUniqueWork("name_saved_video_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue();
        }

        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed, which prevents duplicates after recreation.
        viewModel.posts.observe(getViewLifecycleOwner(), new PostsObserver(this));
        // Finished work records are pruned asynchronously, so the tag query that follows tends to
        // show the current request and not old completed ones.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData("saved_video_post_refresh_work")
                .observe(getViewLifecycleOwner(), new RecentWorkObserver(this, viewModel));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Key shared with restoreListState.
            outState.putParcelable(
                    "parcelable.recycler.layout",
                    recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * A null bundle means the fragment is starting fresh, so nothing is restored.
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
     * Each field goes under a fixed key. isWeb and isIframe are ints that map to true only when
     * equal to 1, so 0 gives false.
     */
    public final Bundle toBundle(SavedVideoPost post) {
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
