/*
 * Builds on PagedPostAdapter, which holds the context, the listener and a differ built from
 * DIFF_CALLBACK; this class only inflates grid cells and binds them. Each bind picks poster or
 * thumbnail and reads the title preference afresh. Clicks report only a binding position, and the
 * listener looks up the post itself.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.R;
import com.soldenix.app.model.MuvPost;

import java.util.Objects;

import app.config.AppPrefs;
import app.mub.adapter.PagedPostAdapter;
import app.mub.adapter.PostThumbBinder;

/**
 * Poster grid of muv posts, paged through differ. Titles show under the posters only while
 * is_show_muv_title is on. A tap hands the adapter position to the listener.
 */
public class MuvPostListAdapter extends PagedPostAdapter<MuvPost, MuvPostListAdapter.MuvPostViewHolder,
        MuvPostListAdapter.PostClickListener> {

    public MuvPostListAdapter(Context context, PostClickListener listener) {
        // DIFF_CALLBACK is passed up so the base class's differ uses these comparison rules.
        super(context, listener, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public MuvPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_muv_post_grid, parent, false);
        return new MuvPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MuvPostViewHolder holder, int position) {
        // A null item is an unloaded placeholder; PostThumbBinder.clear empties the cell so a
        // recycled one shows no old poster.
        MuvPost post = differ.getItem(position);
        if (post == null) {
            PostThumbBinder.clear(holder.thumb, holder.title);
            return;
        }
        // The poster, else the thumbnail.
        String image = !TextUtils.isEmpty(post.posta) ? post.posta : post.thumb;
        // For example, an empty posta with a thumb set binds the thumb. If both are empty, the
        // empty thumb value is what the binder receives.
        PostThumbBinder.bind(context, holder.thumb, holder.title, image, post.title);
        // The preference is read on every bind, so a toggle takes effect on cells as they are
        // rebound, not on cells already shown.
        holder.title.setVisibility(AppPrefs.isShowMuvTitle(context) ? View.VISIBLE : View.GONE);
    }

    public static final DiffUtil.ItemCallback<MuvPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<MuvPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull MuvPost oldItem, @NonNull MuvPost newItem) {
            // Cells are the same post when ids match. They rebind when postId, title, posta or
            // thumb changes, and Objects.equals treats null as equal to null.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull MuvPost oldItem, @NonNull MuvPost newItem) {
            return Objects.equals(oldItem.postId, newItem.postId)
                    && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.posta, newItem.posta)
                    && Objects.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public class MuvPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int VIEW_TYPE = 0;

        public final ImageView thumb;
        public final TextView title;

        public MuvPostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.muvPostThumb);
            title = itemView.findViewById(R.id.muvPostTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null listener ignores taps. NO_POSITION, which a removed cell reports, is never
            // passed on.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onPostClick(getBindingAdapterPosition());
            }
        }
    }

    public interface PostClickListener {
        void onPostClick(int position);
    }
}
