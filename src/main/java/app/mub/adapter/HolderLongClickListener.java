/*
 * Long-click listener that can be built for four different view holder and item pairs, recording
 * in kind which constructor was used. Holder and item are stored as plain Objects, and onLongClick
 * switches on kind to cast them back to the types that constructor accepted, so kind and the two
 * fields must always be set together. The handler ends by requiring a non-null holder and returns
 * false.
 */
package app.mub.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import mubmodel.GridPostItem;
import app.adapter.MuvPostListAdapter;
import com.soldenix.app.adapter.MuvRecentAdapter;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.model.RecentMuvPost;
import app.favorites.SavedMubPost;

public final class HolderLongClickListener implements View.OnLongClickListener {
    /**
     * 0 is a grid holder with a GridPostItem, 1 a MuvPost, 2 a RecentMuvPost and 3 a SavedMubPost;
     * only the constructors set it.
     */
    public final int kind;
    /**
     * Its runtime type always matches the holder type of the constructor that set kind.
     */
    public final Object holder;
    public final Object item;

    public HolderLongClickListener(
        MubPostGridAdapter.MubPostGridViewHolder holder,
        GridPostItem item
    ) {
        kind = 0;
        this.holder = holder;
        this.item = item;
    }

    public HolderLongClickListener(
        MuvPostListAdapter.MuvPostViewHolder holder,
        MuvPost item
    ) {
        kind = 1;
        this.holder = holder;
        this.item = item;
    }

    public HolderLongClickListener(
        MuvRecentAdapter.MuvPostThumbViewHolder holder,
        RecentMuvPost item
    ) {
        kind = 2;
        this.holder = holder;
        this.item = item;
    }

    public HolderLongClickListener(
        MubPostListAdapter.MubPostListViewHolder holder,
        SavedMubPost item
    ) {
        kind = 3;
        this.holder = holder;
        this.item = item;
    }

    // Long clicks are never consumed, so the view's context menu still opens
    @Override
    public final boolean onLongClick(View view) {
        RecyclerView.ViewHolder holder;
        // Kind 3 is the default branch, so any value other than 0, 1 or 2 is treated as a
        // MubPostListViewHolder.
        switch (kind) {
            case 0:
                {
                    holder = (MubPostGridAdapter.MubPostGridViewHolder) this.holder;
                    GridPostItem item = (GridPostItem) this.item;
                    break;
                }
            case 1:
                {
                    holder = (MuvPostListAdapter.MuvPostViewHolder) this.holder;
                    MuvPost item = (MuvPost) this.item;
                    int viewType = MuvPostListAdapter.MuvPostViewHolder.VIEW_TYPE;
                    break;
                }
            case 2:
                {
                    holder = (MuvRecentAdapter.MuvPostThumbViewHolder) this.holder;
                    RecentMuvPost item = (RecentMuvPost) this.item;
                    int viewType = MuvRecentAdapter.MuvPostThumbViewHolder.VIEW_TYPE;
                    break;
                }
            default:
                {
                    holder = (MubPostListAdapter.MubPostListViewHolder) this.holder;
                    SavedMubPost item = (SavedMubPost) this.item;
                    int viewType = MubPostListAdapter.MubPostListViewHolder.VIEW_TYPE;
                    break;
                }
        }
        // Throws NullPointerException when the listener was constructed with a null holder; the
        // item is not checked.
        Objects.requireNonNull(holder);
        return false;
    }
}
