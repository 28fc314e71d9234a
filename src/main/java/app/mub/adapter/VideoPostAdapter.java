/*
 * Binds paged VideoPost items into rows showing a title, a thumbnail and, for videos, a duration,
 * and reports taps as positions. The AsyncPagedListDiffer supplies the count and each item and
 * uses DIFF_CALLBACK to decide which rows to rebind. Unlike the Mub adapters above, the holder
 * does not look up any item: onClick and onCreateContextMenu pass the binding position to
 * VideoPostListener, while each bind gives the container a VideoPostLongClickListener built from
 * the activity and the item.
 */
package app.mub.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldenix.R;

import java.util.Objects;

import org.jsoup.Jsoup;
import android.view.LayoutInflater;
import androidx.paging.AsyncPagedListDiffer;
import mubmodel.VideoPost;
import postlist.VideoPostLongClickListener;
import app.config.AppUtils;

public class VideoPostAdapter extends RecyclerView.Adapter {
    public final AsyncPagedListDiffer<VideoPost> differ;
    /**
     * Used as the Glide context, for formatTitle and for the placeholder resource, and handed to
     * each VideoPostLongClickListener.
     */
    public final Activity context;
    /**
     * Null means taps and context-menu requests are ignored.
     */
    public final VideoPostListener listener;

    public VideoPostAdapter(Activity context, VideoPostListener listener) {
        this.differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent,
        int viewType
    ) {
        // One layout for all rows; viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_post, parent, false);
        return new VideoPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoPostViewHolder viewHolder = (VideoPostViewHolder) holder;
        // Null for a placeholder position whose page is still loading.
        VideoPost item = differ.getItem(position);
        if (item != null) {
            Objects.requireNonNull(viewHolder);
            try {
                // A non-null span from formatTitle (title plus highlight) is used and the title
                // is capped at 4 lines. Otherwise HTML is parsed to plain text.
                SpannableStringBuilder builder = AppUtils.formatTitle(context, item.title, item.highlight);
                if (builder != null) {
                    viewHolder.postTitle.setText(builder);
                    viewHolder.postTitle.setMaxLines(4);
                } else {
                    viewHolder.postTitle.setText(Jsoup.parse(item.title).text());
                }
            } catch (Exception e) {
                // Reached if formatTitle or Jsoup throws; the title is then shown as given, HTML
                // included.
                viewHolder.postTitle.setText(item.title);
            }
            try {
                // The placeholder image also serves as the error image; a missing thumbnail loads
                // a fixed URL.
                int placeholder = AppUtils.getPlaceholderRes(context);
                Glide.with(context)
                        .load(!TextUtils.isEmpty(item.thumbnail) ? item.thumbnail : "https://dummy.website/dfake.jpg").placeholder(placeholder).error(placeholder).into(viewHolder.thumb);
            } catch (Exception e) {
                // thumbnail loading is best effort
            }
            // The duration shows only for video types that have one; other types hide it, so a
            // recycled row drops an earlier video's duration. A null type throws.
            if (item.type.equalsIgnoreCase("video")) {
                if (!TextUtils.isEmpty(item.duration)) {
                    viewHolder.duration.setText(item.duration);
                    viewHolder.duration.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.duration.setVisibility(View.GONE);
                }
            } else {
                viewHolder.duration.setVisibility(View.GONE);
            }
            // Replaced on every bind, so the listener carries this position's current item.
            viewHolder.container.setOnLongClickListener(
                new VideoPostLongClickListener(context, item)
            );
        } else {
            // A placeholder sets no content; its three views are only invalidated.
            viewHolder.duration.invalidate();
            viewHolder.thumb.invalidate();
            viewHolder.postTitle.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    /**
     * Items are the same post when their ids match; their contents are the same only when the
     * title and thumbnail shown in the row match too, so an edited post is bound again.
     */
    public static final DiffUtil.ItemCallback<VideoPost> DIFF_CALLBACK =new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areContentsTheSame(
            @NonNull VideoPost oldItem,
            @NonNull VideoPost newItem
        ) {
            // DiffUtil calls this only after areItemsTheSame has matched the ids, so the result
            // turns on title and thumbnail; e.g. a new thumbnail URL returns false here and
            // rebinds the row.
            if (!Objects.equals(oldItem.title, newItem.title)
                    || !Objects.equals(oldItem.thumbnail, newItem.thumbnail)) {
                return false;
            }
            return Objects.equals(oldItem.id, newItem.id);
        }

        @Override
        public boolean areItemsTheSame(
            @NonNull VideoPost oldItem,
            @NonNull VideoPost newItem
        ) {
            return Objects.equals(oldItem.id, newItem.id);
        }
    };

    public class VideoPostViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
        /**
         * Always 0; MultiLongClickListener reads it in its default branch.
         */
        public static final int VIEW_TYPE;

        public ViewGroup container;
        public TextView postTitle;
        public TextView duration;
        public ImageView thumb;

        static {
            VIEW_TYPE = 0;
        }

        /**
         * The lookups assume list_item_video_post has viewRoot, postTitle, duration and thumb ids.
         */
        public VideoPostViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.viewRoot);
            postTitle = itemView.findViewById(R.id.postTitle);
            duration = itemView.findViewById(R.id.duration);
            thumb = itemView.findViewById(R.id.thumb);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Sends NO_POSITION (-1) unchanged if the holder has no current position, so the
                // listener must range-check it.
                listener.onItemClick(getBindingAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo contextMenuInfo
        ) {
            if (listener != null) {
                // Adds no menu items; a context-menu request is only forwarded as onItemLongClick
                // with the position.
                listener.onItemLongClick(getBindingAdapterPosition());
            }
        }
    }

    /**
     * Callbacks get only the binding adapter position, which may be -1.
     */
    public interface VideoPostListener {
        public void onItemClick(int position);
        public void onItemLongClick(int position);
    }
}
