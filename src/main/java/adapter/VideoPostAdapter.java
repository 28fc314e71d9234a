/*
 * Base of the video module post lists. It keeps posts in an AsyncPagedListDiffer and binds a
 * thumbnail plus a plain-text title into list_item_video_post rows. A subclass passes four
 * accessors that say how to read its post type: an int id for identity, and postId, title and
 * thumb for content. It also implements onPostClick. Each holder sends its click to onPostClick,
 * and tappedPost turns that holder into its post or null.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldenix.R;

import org.jsoup.Jsoup;

import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * The rows of a video module post list (a sub-module tab, search, saved, recent): thumbnail and
 * title. The lists keep their posts in tables of their own with the same fields; each list names
 * the fields of its post and says what a tap does.
 */
public abstract class VideoPostAdapter<T> extends RecyclerView.Adapter<VideoPostAdapter<T>.VideoHolder> {

    public final Context context;
    /** The paged posts; the screen hands it each new page list. */
    public final AsyncPagedListDiffer<T> differ;
    /**
     * Only title and thumb are kept for binding; id and postId are used only inside the diff
     * callback.
     */
    private final Function<T, String> title;
    private final Function<T, String> thumb;

    protected VideoPostAdapter(Context context, ToIntFunction<T> id, Function<T, String> postId,
                               Function<T, String> title, Function<T, String> thumb) {
        this.context = context;
        this.title = title;
        this.thumb = thumb;
        // The diff callback closes over the accessors. Rows with equal ids are the same post, and
        // they rebind only when postId, title or thumb differs. TextUtils.equals treats two nulls
        // as equal.
        this.differ = new AsyncPagedListDiffer<>(this, new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                return id.applyAsInt(oldItem) == id.applyAsInt(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                return TextUtils.equals(postId.apply(oldItem), postId.apply(newItem))
                        && TextUtils.equals(title.apply(oldItem), title.apply(newItem))
                        && TextUtils.equals(thumb.apply(oldItem), thumb.apply(newItem));
            }
        });
    }

    /** The post at position (a position of this adapter), or null while it is not loaded. */
    public T getPost(int position) {
        // differ.getItem returns null for a placeholder whose page has not arrived, and it throws
        // for a position outside the list.
        return differ.getItem(position);
    }

    /** The post of the tapped row, or null where the row has no post (any more). */
    protected T tappedPost(VideoHolder holder) {
        // After a row is removed its position is NO_POSITION (-1), and getItem would throw. Every
        // exception is turned into null, so subclasses need only a null check.
        try {
            return getPost(holder.getBindingAdapterPosition());
        } catch (Exception ignored) {
            return null;
        }
    }

    /** A tap on the row of holder. */
    protected abstract void onPostClick(VideoHolder holder);

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's stored context rather than the parent's.
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // A null post is a placeholder that is not loaded yet. The row is left untouched and is
        // bound again once the item arrives.
        T post = getPost(position);
        if (post == null) {
            return;
        }
        String postTitle = title.apply(post);
        String postThumb = thumb.apply(post);
        // Jsoup reduces an HTML title to its text, so "Tom &amp; Jerry" shows as "Tom & Jerry"; a
        // null or empty title shows as empty.
        holder.title.setText(TextUtils.isEmpty(postTitle) ? "" : Jsoup.parse(postTitle).text());
        // An empty thumb is replaced by a fixed address. The placeholder covers the load and the
        // error drawable covers a failed one.
        Glide.with(context)
                .load(TextUtils.isEmpty(postThumb) ? "https://dummy.website/dfake.jpg" : postThumb)
                .placeholder(R.drawable.ic_video_placeholder)
                .error(R.drawable.ic_video_placeholder)
                .into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView thumb;
        public final TextView title;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.postTitle);
            // One click listener per holder, set at creation. The post is looked up at tap time,
            // not remembered from binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onPostClick(this);
        }
    }
}
