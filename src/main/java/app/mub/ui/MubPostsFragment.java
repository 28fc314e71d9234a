package app.mub.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.work.Data;

import com.soldenix.R;
import com.soldenix.app.service.modules.mub.MubPostSavedWorker;
import com.soldenix.app.ui.view.AutoFitStagGridRecyclerView;

import app.base.BaseFragment;
import app.config.AppPrefs;
import app.mub.adapter.MubPostListAdapter;
import app.favorites.FavoriteState;
import viewmodel.ModuleListViewModel;

/**
 * The mub saved list. While it is not built since the last reset, MubPostSavedWorker builds it
 * first; then it is read from the database. Taps and long presses
 * are handled by MubPostListAdapter.
 */
public class MubPostsFragment extends BaseFragment implements MubPostListAdapter.MubPostListListener {

    public MubPostListAdapter adapter;
    public AutoFitStagGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public ModuleListViewModel<FavoriteState> viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mub_post_list, container, false);
        recyclerView = view.findViewById(R.id.rvMubList);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        ImageView iconView = view.findViewById(R.id.empty_icon);
        iconView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_mub_tv_96dp));
        adapter = new MubPostListAdapter(requireContext(), this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        viewModel = new ViewModelProvider(this).get(ModuleListViewModel.class);
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> adapter.differ.submitList(posts));
        if (AppPrefs.isSavedMubRefreshed(requireContext())) {
            loadPosts();
        } else {
            viewModel.enqueue(MubPostSavedWorker.class, "saved_mub_post_refresh_work", Data.EMPTY);
        }
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData("saved_mub_post_refresh_work").observe(getViewLifecycleOwner(), workInfos -> {
            // Once the list is built it is read; the progress shows while it is being built.
            if (workInfos == null || workInfos.isEmpty()) return;
            boolean finished = workInfos.get(0).getState().isFinished();
            if (finished) loadPosts();
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        });
    }

    public final void loadPosts() {
        viewModel.load(viewModel.repository.database.savedMubPostDao().getPagedPosts());
    }

    /** The post bundle of a row, as the detail screens read it. */
    public final Bundle createBundle(FavoriteState item) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", item.id);
        bundle.putString("title", item.title);
        bundle.putString("date", item.date);
        bundle.putLong("date_millis", item.dateMillis);
        bundle.putString("content", item.content);
        bundle.putString("format", item.type);
        bundle.putString("posta", item.posta);
        bundle.putString("thumb", item.thumbnail);
        bundle.putString("thumbFull", item.thumbFull);
        bundle.putString("videoUrl", item.videoUrl);
        bundle.putString("x_stream_data", item.xStreamData);
        bundle.putString("b_url", item.url);
        bundle.putString("b_categories", item.categories);
        bundle.putString("b_tags", item.tags);
        bundle.putBoolean("is_web", item.isExternal == 1);
        bundle.putBoolean("is_iframe", item.isEmbed == 1);
        return bundle;
    }
}
