/*
 * Shows the muv recently watched posts in an auto-fit grid with an empty view. When the
 * is_recent_muv_refreshed preference is set, onViewCreated loads posts straight from
 * MuvRecentViewModel; otherwise it enqueues MuvPostRecentWorker as unique work. Either way the
 * view model's recentPosts feed the grid through PostsObserver, and RecentWorkObserver watches the
 * work infos under the refresh tag. The grid's layout manager state is saved and restored under
 * one bundle key. buildRecentPostArgs turns a stored row into the extras the detail screens read.
 */
package app.muv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.R;
import com.soldenix.app.adapter.MuvRecentAdapter;
import app.base.BaseFragment;
import app.dispatch.PostsObserver;
import app.dispatch.RecentWorkObserver;
import com.soldenix.app.model.RecentMuvPost;
import com.soldenix.app.service.modules.muv.MuvPostRecentWorker;
import com.soldenix.app.ui.view.AutoFitGridRecyclerView;
import com.soldenix.app.viewmodel.MuvRecentViewModel;

/**
 * The muv recently watched grid, backed by MuvRecentViewModel. Taps arrive through
 * RecentPostListener.
 */
public class MuvRecentFragment extends BaseFragment implements MuvRecentAdapter.RecentPostListener {

    public ProgressBar progressBar;
    public View emptyView;
    public AutoFitGridRecyclerView resultsGrid;
    public MuvRecentAdapter resultsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares an options menu, so the host calls this fragment's menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muv_post_search, container, false);
        resultsGrid = view.findViewById(R.id.rvMuvList);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);

        ImageView iconView = view.findViewById(R.id.empty_icon);
        // Only the empty icon is looked up with a null check; a layout without it just keeps the
        // rest.
        if (iconView != null) iconView.setImageDrawable(AppCompatResources
                .getDrawable(requireActivity(), R.drawable.ic_muv_outline_96dp));

        // Recently watched adapter
        resultsAdapter = new MuvRecentAdapter(requireContext(), this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter was built in onCreateView, which runs before this callback, so it is set
        // here.
        final MuvRecentAdapter recentAdapter = this.resultsAdapter;
        resultsGrid.setItemAnimator(new DefaultItemAnimator());

        resultsGrid.setVerticalScrollBarEnabled(true);
        resultsGrid.setAdapter(recentAdapter);
        resultsGrid.setEmptyView(emptyView);
        // Scoped to this fragment, so the same view model instance comes back across configuration
        // changes while the fragment lives.
        MuvRecentViewModel viewModel = new ViewModelProvider(this)
                .get(MuvRecentViewModel.class);

        // The flag is read from the default shared preferences; nothing in this class writes it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Once the flag is set, posts load straight from the view model. Until then, a one-time
        // MuvPostRecentWorker is enqueued as unique work under a fixed name.
        boolean isRecentRefreshed = prefs.getBoolean("is_recent_muv_refreshed", false);
        if (isRecentRefreshed) {
            // No worker is enqueued on this path; the posts arrive only through the recentPosts
            // observer below.
            viewModel.loadRecentPosts();
        } else {
            //Start the workManager background Job
            Context context = viewModel.getApplication().getApplicationContext();

            // Under ExistingWorkPolicy.REPLACE, an unfinished work with the same unique name is
            // cancelled and this one takes its place, so repeated opens keep one refresh queued.
            OneTimeWorkRequest.Builder builder =
                    new OneTimeWorkRequest.Builder(MuvPostRecentWorker.class);
            // This tag must equal the one observed below, or the observer never sees this work.
            builder.addTag("recent_muv_post_refresh_work");

            // Create the request
            OneTimeWorkRequest refreshWork = builder.build();
            // Enqueue as unique work
            WorkManager.getInstance(context)
                    .beginUniqueWork("name_recent_muv_refresh_work",
                    ExistingWorkPolicy.REPLACE, refreshWork)
                    .enqueue();
        }
        // Live Data
        viewModel.recentPosts.observe(getViewLifecycleOwner(), new PostsObserver(this));

        // pruneWork removes finished work records from WorkManager, so old finished works under
        // the tag drop out of the tag query that follows.
        viewModel.workManager.pruneWork();
        // The observer receives the view model as well as the fragment.
        viewModel.workManager.getWorkInfosByTagLiveData("recent_muv_post_refresh_work").observe(getViewLifecycleOwner(), new RecentWorkObserver(this, viewModel));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // super runs first, so the views' own state is back before the layout manager state is
        // applied.
        super.onViewStateRestored(savedInstanceState);
        // Restore the scroll position
        if (savedInstanceState != null) {
            if (resultsGrid != null && resultsGrid.getLayoutManager() != null) {
                // Restore previous state (including selected item index and scroll position)
                Parcelable state = savedInstanceState.getParcelable("parcelable.recycler.layout");
                // The key must match the one written in onSaveInstanceState; with no entry, null
                // is passed to onRestoreInstanceState.
                resultsGrid.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (resultsGrid != null && resultsGrid.getLayoutManager() != null) {
            // Only the grid's layout manager state is stored, under the same key that
            // onViewStateRestored reads.
            outState.putParcelable("parcelable.recycler.layout", resultsGrid.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * Same extras as MuvPostListFragment.buildPostArgs except "module_id", which readers get as 0.
     */
    public final Bundle buildRecentPostArgs(RecentMuvPost entry) {
        // The keys are fixed strings the detail screens read, so renaming one here without the
        // reader loses that value.
        Bundle args = new Bundle();
        args.putString("post_id", entry.postId);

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
        // url, categories and tags go under b_-prefixed keys, unlike the other fields.
        args.putString("b_url", entry.url);
        args.putString("b_categories", entry.categories);
        args.putString("b_tags", entry.tags);

        // Only 1 becomes true; for example isWeb 1 and isIframe 0 give is_web true and is_iframe
        // false.
        args.putBoolean("is_web", entry.isWeb == 1);
        args.putBoolean("is_iframe", entry.isIframe == 1);
        return args;
    }
}
