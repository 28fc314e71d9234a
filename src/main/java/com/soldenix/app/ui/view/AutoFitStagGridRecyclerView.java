/*
 * A staggered version of AutoFitGridRecyclerView: the same column width, read through
 * AutoFitGridRecyclerView.readColumnWidth, and the same span rule, applied to a vertical
 * StaggeredGridLayoutManager.
 */
package com.soldenix.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid (cards of their own heights) with as many columns as fit its width, each at
 * least android:columnWidth wide (160dp when the layout gives none). Empty and error views as in
 * RecyclerEmptyErrorView.
 */
public class AutoFitStagGridRecyclerView extends RecyclerEmptyErrorView {

    private final StaggeredGridLayoutManager layoutManager;
    private final int columnWidth;

    public AutoFitStagGridRecyclerView(Context context) {
        this(context, null);
    }

    public AutoFitStagGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        columnWidth = AutoFitGridRecyclerView.readColumnWidth(context, attrs);
        // One column at first; the first measure pass replaces it with the count that fits.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // 720px wide with 320px columns gives 2 spans; a narrower view than one column still gets
        // 1.
        int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
        if (layoutManager.getSpanCount() != spanCount) {
            layoutManager.setSpanCount(spanCount);
        }
    }
}
