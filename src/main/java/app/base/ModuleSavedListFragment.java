/*
 * Base for a module's saved or history list screen. The constructor fixes the layout, list id,
 * empty-state icon, worker class and work name; onCreateView binds the views and creates the
 * adapter. onViewCreated feeds the view model's paged rows into the adapter's differ. If the
 * subclass reports the list as not built, the worker is enqueued and the rows are read from the
 * database only once the work under refreshWork finishes; otherwise they are read at once.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.soldenix.R;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import viewmodel.ModuleListViewModel;

/**
 * A module's saved or recently watched list. While it is not built since its last reset, the
 * module's worker builds it first; then it is read from the database. The module supplies its
 * layout, adapter and table.
 */
public abstract class ModuleSavedListFragment<T, A extends RecyclerView.Adapter<?>> extends BaseFragment {

    public A adapter;
    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;
    public ModuleListViewModel<T> viewModel;

    private final int layoutRes;
    private final int listId;
    private final int iconRes;
    private final Class<? extends ListenableWorker> worker;
    /**
     * Passed to enqueue and also observed as a work tag, so both uses must name the same work.
     */
    private final String refreshWork;

    /** refreshWork names the work of worker that builds the list. */
    protected ModuleSavedListFragment(int layoutRes, int listId, int iconRes,
                                      Class<? extends ListenableWorker> worker, String refreshWork) {
        this.layoutRes = layoutRes;
        this.listId = listId;
        this.iconRes = iconRes;
        this.worker = worker;
        this.refreshWork = refreshWork;
    }

    /** The adapter of the list, handing taps to this fragment. */
    protected abstract A createAdapter();

    /** The adapter's paged list. */
    protected abstract AsyncPagedListDiffer<T> differ();

    /** Whether the list is built since its last reset. */
    protected abstract boolean isRefreshed();

    /** The rows of the list in the database. */
    protected abstract DataSource.Factory<Integer, T> getPosts();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        recyclerView = view.findViewById(listId);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        ImageView iconView = view.findViewById(R.id.empty_icon);
        // The empty-state icon comes from the subclass's iconRes.
        iconView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), iconRes));
        // Created here so onViewCreated can attach it; differ() must belong to this adapter for
        // submitted lists to show.
        adapter = createAdapter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The empty view shows while the list has no rows.
        recyclerView.setEmptyView(emptyView);

        viewModel = new ViewModelProvider(this).get(ModuleListViewModel.class);
        // Observed before any load so that the first page of rows emitted reaches the differ.
        viewModel.posts.observe(getViewLifecycleOwner(), posts -> differ().submitList(posts));
        if (isRefreshed()) {
            loadPosts();
        } else {
            // Data.EMPTY means the worker receives no input.
            viewModel.enqueue(worker, refreshWork, Data.EMPTY);
        }
        // Removes finished work records that WorkManager allows to prune before the tag is
        // observed.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(refreshWork).observe(getViewLifecycleOwner(), workInfos -> {
            // Once the list is built it is read; the progress shows while it is being built.
            if (workInfos == null || workInfos.isEmpty()) return;
            // Only the first WorkInfo for the tag is checked; a finished state also covers failed
            // and cancelled runs, which likewise end in a load.
            boolean finished = workInfos.get(0).getState().isFinished();
            if (finished) loadPosts();
            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        });
    }

    public final void loadPosts() {
        // Each call hands getPosts() to the view model's load.
        viewModel.load(getPosts());
    }
}
