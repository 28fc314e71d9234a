/*
 * Shows paged GridPostItem entries as thumbnail-and-title cells and opens a detail screen or a
 * MubPostSheetFragment dialog for the one touched. The AsyncPagedListDiffer holds the pages,
 * compares them with DIFF_CALLBACK and supplies the count and each item. Binding loads the
 * thumbnail with Glide, turns the HTML title into text with Jsoup and attaches a
 * HolderLongClickListener. Clicks and context-menu requests in a cell look the item up again
 * through the listener, which has to be a MubRecentFragment, and use its createBundle and
 * openActivity.
 */
package app.mub.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;

import java.util.Objects;

import org.jsoup.Jsoup;
import android.view.LayoutInflater;
import androidx.paging.AsyncPagedListDiffer;
import app.mub.ui.MubPostSheetFragment;
import app.mub.ui.MubRecentFragment;
import mubmodel.GridPostItem;
import app.config.AppUtils;

public class MubPostGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter passes itself in, so the differ can send change notifications to it when a new
     * paged list is submitted.
     */
    public final AsyncPagedListDiffer<GridPostItem> differ;
    public final Context context;
    /**
     * May be null, in which case cell clicks and context-menu requests do nothing.
     */
    public final MubPostActionListener listener;

    public MubPostGridAdapter(Context context, MubPostActionListener listener) {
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
        // Always the grid cell layout; viewType is ignored because getItemViewType is not
        // overridden.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mub_post_grid, parent, false);
        return new MubPostGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null for a placeholder position whose page has not loaded yet.
        GridPostItem item = differ.getItem(position);
        MubPostGridViewHolder viewHolder = (MubPostGridViewHolder) holder;
        if (item != null) {
            Objects.requireNonNull(viewHolder);
            try {
                // The same resource shows while loading and on failure; an empty or null thumbnail
                // loads a fixed URL instead.
                int placeholder = AppUtils.getPlaceholderRes(context);
                Glide.with(context)
                        .load(!TextUtils.isEmpty(item.thumbnail) ? item.thumbnail : "https://dummy.website/dfake.jpg").placeholder(placeholder).error(placeholder).into(viewHolder.thumb);
            } catch (Exception e) {
                // thumbnail loading is best effort
            }
            try {
                // Jsoup reduces the HTML title to text, e.g. "<b>Hi</b> &amp; you" shows as "Hi &
                // you"; if that throws, the raw title is shown.
                viewHolder.title.setText(Jsoup.parse(item.title).text());
            } catch (Exception e) {
                viewHolder.title.setText(item.title);
            }
            // Set on every bind, so a recycled cell carries a listener for its current item, not
            // the previous one.
            viewHolder.container.setOnLongClickListener(
                new HolderLongClickListener(viewHolder, item)
            );
        } else {
            // A placeholder sets no title or image; the thumbnail view is only invalidated.
            viewHolder.thumb.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    /**
     * areContentsTheSame compares id, title and thumbnail, the fields the bind shows; areItemsTheSame
     * compares id only.
     */
    public static final DiffUtil.ItemCallback<GridPostItem> DIFF_CALLBACK =new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areContentsTheSame(
            @NonNull GridPostItem oldItem,
            @NonNull GridPostItem newItem
        ) {
            // Example: same id and title but a new thumbnail URL means the same item with changed
            // contents, so DiffUtil rebinds the cell in place instead of removing and inserting
            // it.
            return Objects.equals(oldItem.id, newItem.id) &&
                Objects.equals(oldItem.title, newItem.title) &&
                Objects.equals(oldItem.thumbnail, newItem.thumbnail);
        }

        @Override
        public boolean areItemsTheSame(
            @NonNull GridPostItem oldItem,
            @NonNull GridPostItem newItem
        ) {
            return Objects.equals(oldItem.id, newItem.id);
        }
    };

    public class MubPostGridViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
        public ViewGroup container;
        public ImageView thumb;
        public TextView title;

        public MubPostGridViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.viewRoot);
            thumb = itemView.findViewById(R.id.mubPostThumb);
            title = itemView.findViewById(R.id.mubPostTitle);
            // Click and context-menu handlers go on the whole item view, while bind puts the
            // long-click listener on container.
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener, clicks do nothing. The listener is cast to MubRecentFragment, so any
            // other MubPostActionListener throws ClassCastException.
            if (listener != null) {
                // NO_POSITION (-1) while the holder is detached or awaiting layout; getItem throws
                // for it and the catch below yields a null item, so nothing opens.
                int bindingAdapterPosition = getBindingAdapterPosition();
                MubRecentFragment fragment = (MubRecentFragment) listener;
                Objects.requireNonNull(fragment);
                GridPostItem item;
                try {
                    // Looked up through the fragment's adapter field, so the position only picks
                    // the right item when that field refers to this adapter.
                    item = fragment.adapter.differ.getItem(bindingAdapterPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item != null) {
                    Bundle bundle = fragment.createBundle(item);
                    // The bundle travels twice: as the "i_bundle" extra on the intent and as
                    // openActivity's separate argument.
                    Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
                    intent.putExtra("is_go_home", fragment.goHome);
                    // Traced: type "VIDEO" with isEmbed 0 and isExternal 0 opens
                    // MubPostDetailExoActivity; a video with isEmbed 1 opens
                    // MubPostDetailYoutubeActivity when isYoutubeUrl(videoUrl) is true, else
                    // MubPostDetailWebActivity; any other type opens PostDetailActivity, and a
                    // null type throws NullPointerException.
                    fragment.openActivity(intent,
                            item.type.equalsIgnoreCase("video")
                            ? item.isEmbed != 1 && item.isExternal != 1 ? MubPostDetailExoActivity.class
                            : AppUtils.isYoutubeUrl(item.videoUrl) ? MubPostDetailYoutubeActivity.class : MubPostDetailWebActivity.class
                            : PostDetailActivity.class, bundle);
                }
            }
        }

        @Override
        public void onCreateContextMenu(
            ContextMenu contextMenu,
            View view,
            ContextMenu.ContextMenuInfo contextMenuInfo
        ) {
            // No menu items are added. It looks up the item the same way onClick does and shows a
            // MubPostSheetFragment dialog for it.
            if (listener != null) {
                int bindingAdapterPosition = getBindingAdapterPosition();
                MubRecentFragment fragment = (MubRecentFragment) listener;
                Objects.requireNonNull(fragment);
                GridPostItem item;
                try {
                    item = fragment.adapter.differ.getItem(bindingAdapterPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item != null) {
                    MubPostSheetFragment dialog = MubPostSheetFragment.newInstance(fragment.createBundle(item));
                    // Shown through the fragment's child fragment manager, so the sheet is tied to
                    // the fragment's lifecycle.
                    dialog.show(fragment.getChildFragmentManager(), dialog.getTag());
                }
            }
        }
    }

    /**
     * Has no methods. The holder only works when the implementation is a MubRecentFragment.
     */
    public interface MubPostActionListener {}
}
