/*
 * Paged grid adapter for mub posts, built on PagedPostAdapter. The inherited differ supplies the
 * posts, onBindViewHolder hands each one to PostThumbBinder, and DIFF_CALLBACK tells the differ
 * which rows changed when a new list is submitted. Each holder handles its own taps and reports
 * the binding position, so the listener, not the adapter, turns that position into a post.
 * DIFF_CALLBACK is public and static, so MubVideoListAdapter diffs with the same rules.
 */
package app.mub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.R;
import com.soldenix.app.model.MubPost;

import java.util.Objects;

/**
 * Grid of the posts of a mub tab (or of the mub search results), paged through differ. A tap hands
 * the adapter position to the listener.
 */
public class MubPagedPostAdapter extends PagedPostAdapter<MubPost, MubPagedPostAdapter.MubPostViewHolder,
        MubPagedPostAdapter.MubPostClickListener> {

    public MubPagedPostAdapter(Context context, MubPostClickListener listener) {
        // DIFF_CALLBACK is static, so it is initialised before any instance exists and can be
        // passed to super here.
        super(context, listener, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public MubPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mub_post_grid, parent, false);
        return new MubPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MubPostViewHolder holder, int position) {
        // A placeholder (null) keeps the holder's views until its post is loaded.
        MubPost post = differ.getItem(position);
        // Clearing matters because a recycled holder would otherwise still show the previous
        // post's picture and title.
        if (post == null) {
            PostThumbBinder.clear(holder.thumb, holder.title);
            return;
        }
        PostThumbBinder.bind(context, holder.thumb, holder.title, post.thumb, post.title);
    }

    public static final DiffUtil.ItemCallback<MubPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<MubPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull MubPost oldItem, @NonNull MubPost newItem) {
            // Rows match by database id, so a post whose fields changed keeps its row and is
            // redrawn as a change, not removed and inserted.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull MubPost oldItem, @NonNull MubPost newItem) {
            // Only the fields a cell shows are compared, so a change elsewhere in a post does not
            // rebind its row. Objects.equals treats two nulls as equal.
            return Objects.equals(oldItem.postId, newItem.postId)
                    && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public class MubPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int VIEW_TYPE = 0;

        public final ImageView thumb;
        public final TextView title;

        public MubPostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.mubPostThumb);
            title = itemView.findViewById(R.id.mubPostTitle);
            // The holder is its own click listener, so each tap reads the current position, not
            // the one it was bound with.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while a row is being removed or before layout, and such
            // taps are dropped, as are all taps when the listener is null.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onLoadItem(getBindingAdapterPosition());
            }
        }
    }

    /**
     * Gets the adapter position of a tapped post; with native ads mixed in, the grid's own
     * position differs and is mapped back by the fragment.
     */
    public interface MubPostClickListener {
        void onLoadItem(int position);
    }
}
