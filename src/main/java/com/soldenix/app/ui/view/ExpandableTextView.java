/*
 * A TextView that animates between a line-limited height and its full height. expand and collapse
 * each measure the target height and animate the layout height from the current one. At the end
 * they set the final line limit and return the height to wrap_content. While a run is going, the
 * animating flag makes both calls do nothing, and expanded flips as a run starts.
 */
package com.soldenix.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows its first lines (android:maxLines, 3 when the layout gives none) and opens
 * to its full length, and closes again, with a height animation.
 */
public class ExpandableTextView extends AppCompatTextView {

    /** Set as soon as an expand starts, cleared as soon as a collapse starts. */
    public boolean expanded;

    private final int collapsedLines;
    private TimeInterpolator interpolator;
    private boolean animating;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // When the layout sets no line limit, getMaxLines is not between 1 and Integer.MAX_VALUE -
        // 1, and 3 is used.
        collapsedLines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 3;
        setMaxLines(collapsedLines);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void expand() {
        if (expanded || animating) {
            return;
        }
        expanded = true;
        int start = getMeasuredHeight();
        // The limit is lifted before measuring, so measureHeight returns the full text height.
        setMaxLines(Integer.MAX_VALUE);
        animateHeight(start, measureHeight(), Integer.MAX_VALUE);
    }

    public void collapse() {
        if (!expanded || animating) {
            return;
        }
        expanded = false;
        int start = getMeasuredHeight();
        setMaxLines(collapsedLines);
        int end = measureHeight();
        // The limit is lifted again for the run, so the lines stay drawn while the height shrinks;
        // the collapsed limit is set when it ends.
        setMaxLines(Integer.MAX_VALUE);
        animateHeight(start, end, collapsedLines);
    }

    private int measureHeight() {
        // Measures at the current width with no height bound, so the result is the height the text
        // needs under its present line limit.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    /** Runs the height from start to end, then leaves the given line limit at the text's own height. */
    private void animateHeight(int start, int end, final int finalLines) {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A fixed height on each frame; wrap_content comes back only when the run ends.
            params.height = (int) animation.getAnimatedValue();
            setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setMaxLines(finalLines);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(params);
                animating = false;
            }
        });
        // 300 ms in either direction.
        animator.setDuration(300L);
        animator.start();
    }
}
