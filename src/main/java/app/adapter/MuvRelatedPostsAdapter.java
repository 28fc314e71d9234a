/*
 * Pages PostItem rows through differ and binds a formatted title and a thumbnail into
 * list_item_video_post rows. The title and the thumbnail are each bound inside their own try, so
 * one failing leaves the other and the rest of the list intact. Each holder reports taps and
 * context-menu requests to the PostClickListener as binding positions, leaving the lookup and the
 * action to the listener.
 */
package app.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ContextMenu;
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

import java.util.Objects;

import app.config.AppUtils;
import app.model.PostItem;

/**
 * List of the posts related to the muv post on screen, paged through differ (native ads may be
 * mixed in around it). A tap opens the post, a long press its post sheet, through the listener.
 */
public class MuvRelatedPostsAdapter extends RecyclerView.Adapter<MuvRelatedPostsAdapter.RelatedViewHolder> {
    public final AsyncPagedListDiffer<PostItem> differ;
    /**
     * Held as an Activity because AppUtils.formatTitle, AppUtils.getPlaceholderRes and Glide all
     * receive it on each bind.
     */
    public final Activity context;
    public final PostClickListener listener;

    public MuvRelatedPostsAdapter(Activity context, PostClickListener listener) {
        // The differ is created with this adapter, so each list handed to it dispatches its change
        // notifications here.
        this.differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RelatedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_post, parent, false);
        return new RelatedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedViewHolder holder, int position) {
        PostItem item = differ.getItem(position);
        // A null item is an unloaded placeholder. Image and text are cleared so a recycled row
        // shows nothing old.
        if (item == null) {
            holder.thumb.setImageDrawable(null);
            holder.postTitle.setText(null);
            return;
        }
        try {
            // formatTitle receives both title and content. A null result falls back to the title
            // stripped of HTML by Jsoup, and any exception falls back to the raw title.
            SpannableStringBuilder builder = AppUtils.formatTitle(context, item.title, item.content);
            if (builder != null) {
                holder.postTitle.setText(builder);
                // Only the formatted branch sets a four-line limit; the fallback branches leave
                // maxLines untouched.
                holder.postTitle.setMaxLines(4);
            } else {
                holder.postTitle.setText(Jsoup.parse(item.title).text());
            }
        } catch (Exception e) {
            holder.postTitle.setText(item.title);
        }
        try {
            // The placeholder resource comes from AppUtils on each bind and serves as both the
            // loading and the error drawable. An empty thumb loads a fixed address instead.
            int placeholder = AppUtils.getPlaceholderRes(context);
            Glide.with(context)
                    .load(!TextUtils.isEmpty(item.thumb) ? item.thumb : "https://dummy.website/dfake.jpg")
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(holder.thumb);
        } catch (Exception e) {
            // thumbnail loading is best effort
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public static final DiffUtil.ItemCallback<PostItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<PostItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull PostItem oldItem, @NonNull PostItem newItem) {
            // Rows match by postId rather than a numeric id; Objects.equals treats two nulls as
            // the same.
            return Objects.equals(oldItem.postId, newItem.postId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull PostItem oldItem, @NonNull PostItem newItem) {
            // Content counts as changed only for title or thumb, so a change in content alone does
            // not rebind, even though content feeds formatTitle.
            return Objects.equals(oldItem.title, newItem.title) && Objects.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public class RelatedViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        public final ImageView thumb;
        public final TextView postTitle;

        public RelatedViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            postTitle = itemView.findViewById(R.id.postTitle);
            itemView.setOnClickListener(this);
            // The context-menu hook is how a long press reaches openPostSheet; no menu items are
            // added to it.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is passed unchecked, so the listener receives NO_POSITION (-1) for
                // a row being removed.
                listener.openPost(getBindingAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                // A long press goes to openPostSheet with the same unchecked position.
                listener.openPostSheet(getBindingAdapterPosition());
            }
        }
    }

    public interface PostClickListener {
        void openPost(int position);

        void openPostSheet(int position);
    }
}
