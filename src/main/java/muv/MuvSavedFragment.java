package muv;

import android.content.Intent;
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
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.muv.MuvPostSavedWorker;
import com.soldenix.app.service.modules.muv.MuvPosts;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;
import com.soldenix.app.ui.view.AutoFitGridRecyclerView;

import app.adapter.MuvPostListAdapter;
import app.base.BaseFragment;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import viewmodel.ModuleListViewModel;

/**
 * The muv saved list. While it is not built since the last saved post or reset,
 * MuvPostSavedWorker builds it first; then it is read from the database. A tapped poster opens its
 * detail screen.
 */
public class MuvSavedFragment extends BaseFragment implements MuvPostListAdapter.PostClickListener {

    public MuvPostListAdapter adapter;
    public AutoFitGridRecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public ModuleListViewModel<MuvPost> viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muv_post_search, container, false);
        recyclerView = view.findViewById(R.id.rvMuvList);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        ImageView iconView = view.findViewById(R.id.empty_icon);
        iconView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_muv_outline_96dp));
        adapter = new MuvPostListAdapter(requireContext(), this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        viewModel = new ViewModelProvider(this).get(ModuleListViewModel.class);
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> adapter.differ.submitList(posts));
        if (AppPrefs.isSavedMuvRefreshed(requireContext())) {
            loadPosts();
        } else {
            viewModel.enqueue(MuvPostSavedWorker.class, "saved_muv_post_refresh_work", Data.EMPTY);
        }
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData("saved_muv_post_refresh_work").observe(getViewLifecycleOwner(), workInfos -> {
            // Once the list is built it is read; the progress shows while it is being built.
            if (workInfos == null || workInfos.isEmpty()) return;
            boolean finished = workInfos.get(0).getState().isFinished();
            if (finished) loadPosts();
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        });
    }

    public final void loadPosts() {
        viewModel.load(viewModel.repository.database.muvPostDao().getPostsByModuleId(MuvPosts.SAVED_MODULE_ID));
    }

    @Override
    public void onPostClick(int position) {
        MuvPost post = adapter.differ.getItem(position);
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
        bundle.putString("b_url", post.url);
        bundle.putString("b_categories", post.categories);
        bundle.putString("b_tags", post.tags);
        bundle.putBoolean("is_web", post.isWeb == 1);
        bundle.putBoolean("is_iframe", post.isIframe == 1);
        // The same screens as from the tabs.
        Class<?> activityClass = PostDetailActivity.class;
        if ("video".equalsIgnoreCase(post.format)) {
            if (post.isWeb != 1 && post.isIframe != 1) {
                activityClass = MuvPostDetailExoActivity.class;
            } else if (AppUtils.isYoutubeUrl(post.videoUrl)) {
                activityClass = MuvPostDetailYoutubeActivity.class;
            } else {
                activityClass = MuvPostDetailWebActivity.class;
            }
        }
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        intent.putExtra("is_go_home", isGoHome);
        openActivity(intent, activityClass, bundle);
    }
}
