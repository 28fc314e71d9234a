/*
 * Long-click handler for a saved mub post row, built with the row's holder and its SavedMubPost.
 */
package app.mub.adapter;

import android.view.View;

import app.favorites.SavedMubPost;

/**
 * Long clicks on a saved row are not consumed, so the row's context menu (the post sheet) opens.
 */
public final class MubPostListLongClickListener implements View.OnLongClickListener {
    public final MubPostListAdapter.MubPostListViewHolder holder;
    public final SavedMubPost item;

    public MubPostListLongClickListener(MubPostListAdapter.MubPostListViewHolder holder, SavedMubPost item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false, not true: true would consume the long press and stop the context menu
        // from appearing.
        return false;
    }
}
