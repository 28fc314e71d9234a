/*
 * A grid RecyclerView whose column count follows its measured width. The minimum column width is
 * read once from the layout. Every measure pass divides the width by it and updates the
 * GridLayoutManager's span count when the result changes.
 */
package com.soldenix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid with as many columns as fit its width, each at least android:columnWidth wide
 * (160dp when the layout gives none). Empty and error views as in RecyclerEmptyErrorView.
 */
public class AutoFitGridRecyclerView extends RecyclerEmptyErrorView {

    private final GridLayoutManager layoutManager;
    private final int columnWidth;

    public AutoFitGridRecyclerView(Context context) {
        this(context, null);
    }

    public AutoFitGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        columnWidth = readColumnWidth(context, attrs);
        // Starts with one span; the first measure pass sets the real count.
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    /** android:columnWidth of the layout, else 160dp. */
    static int readColumnWidth(Context context, @Nullable AttributeSet attrs) {
        // Reads a single attribute; a missing attribute set or attribute gives 0, which falls back
        // to 160dp below.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        int width = array.getDimensionPixelSize(0, 0);
        array.recycle();
        // 160dp converted to pixels: at density 2.0 that is 320px.
        return width > 0 ? width : Math.round(160 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Integer division rounds down, so columns never get narrower than columnWidth: 1080px
        // with 320px columns gives 3 spans, and a width under one column still gives 1.
        int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
        // Only a changed count is set, so the span count is not reset on every measure pass.
        if (layoutManager.getSpanCount() != spanCount) {
            layoutManager.setSpanCount(spanCount);
        }
    }
}
