/*
 * Base for paged post adapters. The constructor binds an AsyncPagedListDiffer to the adapter, and
 * getItemCount defers to it, so subclasses only create and bind holders and read items through
 * differ. context and listener are stored for subclasses; L is whatever callback type a subclass
 * defines.
 */
package app.mub.adapter;

import android.content.Context;

import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * What the paged mub and muv post grids share: the posts paged through differ, the context that
 * binds them and the listener that gets the taps.
 */
public abstract class PagedPostAdapter<T, VH extends RecyclerView.ViewHolder, L> extends RecyclerView.Adapter<VH> {
    public final AsyncPagedListDiffer<T> differ;
    public final Context context;
    public final L listener;

    public PagedPostAdapter(Context context, L listener, DiffUtil.ItemCallback<T> diffCallback) {
        // Binding the differ to this adapter is what makes submitted pages update the rows.
        this.differ = new AsyncPagedListDiffer<>(this, diffCallback);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }
}
