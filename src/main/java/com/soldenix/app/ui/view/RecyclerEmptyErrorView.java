/*
 * Keeps a list's companion views in step with its adapter. setAdapter moves the data observer from
 * the old adapter to the new one. After that, every insert, remove or full change, like every
 * setter, recomputes visibility in updateViews. Visibility depends only on the item count and,
 * when an error view is set, on the network as it is at that moment. Views left null are skipped.
 */
package com.soldenix.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.config.NetworkUtils;

/**
 * A RecyclerView that shows, while its adapter holds no rows, its empty view, or its error view
 * when there is no network; and, while it has rows, the views that belong with them (a title
 * above the list, a load-more button below it).
 */
public class RecyclerEmptyErrorView extends RecyclerView {

    private View emptyView;
    private View errorView;
    private View recommendedTitleView;
    private View loadMoreButtonView;

    /**
     * Only these three callbacks recompute. The other AdapterDataObserver callbacks keep their
     * inherited behaviour, so a range change or move alone does not rerun updateViews.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateViews();
        }
    };

    public RecyclerEmptyErrorView(Context context) {
        super(context);
    }

    public RecyclerEmptyErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerEmptyErrorView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregistering before registering keeps the observer on one adapter at a time. Passing
        // the same adapter again unregisters it and then registers it again.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Runs even for a null adapter. There updateViews returns at once and the companion views
        // keep their current visibility.
        updateViews();
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        updateViews();
    }

    public void setErrorView(@Nullable View errorView) {
        this.errorView = errorView;
        updateViews();
    }

    public void setRecommendedTitleView(@Nullable View recommendedTitleView) {
        this.recommendedTitleView = recommendedTitleView;
        updateViews();
    }

    public void setLoadMoreButtonView(@Nullable View loadMoreButtonView) {
        this.loadMoreButtonView = loadMoreButtonView;
        updateViews();
    }

    private void updateViews() {
        Adapter adapter = getAdapter();
        // With no adapter there is no row count, so every companion view stays as it was.
        if (adapter == null) {
            return;
        }
        boolean empty = adapter.getItemCount() == 0;
        // The network is checked only when an error view exists, so without one an empty list
        // always shows the empty view. Example: 0 items, error view set, no network gives error
        // view VISIBLE and empty view, title and button GONE.
        boolean offline = errorView != null && !NetworkUtils.isNetworkAvailable(getContext());
        show(emptyView, empty && !offline);
        show(errorView, empty && offline);
        show(recommendedTitleView, !empty);
        show(loadMoreButtonView, !empty);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views take no space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
