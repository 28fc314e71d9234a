/*
 * Click listener for the retry button of a grid tab, tied to either a MubGridFragment or a
 * MuvPostListFragment. The constructor records the fragment and sets kind (0 for mub, 1 for muv),
 * and onClick casts target back by that kind and calls its refreshPosts.
 */
package com.soldenix.app.listeners;

import android.view.View;

import app.mub.ui.MubGridFragment;
import app.muv.MuvPostListFragment;

/**
 * The retry button of a mub grid or muv poster grid tab: fetches the tab again. The constructor
 * used selects the tab's type.
 */
public final class GridRetryClickListener implements View.OnClickListener {

    /**
     * 0 means a MubGridFragment target; any other value is treated as MuvPostListFragment.
     */
    public final int kind;
    /**
     * Held strongly, so the listener keeps the fragment alive as long as the button does.
     */
    public final Object target;

    public GridRetryClickListener(MubGridFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public GridRetryClickListener(MuvPostListFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public void onClick(View view) {
        // The cast matches because each constructor pairs a kind with its own fragment type.
        switch (kind) {
            case 0:
                ((MubGridFragment) target).refreshPosts();
                break;
            default:
                ((MuvPostListFragment) target).refreshPosts();
                break;
        }
    }
}
