/*
 * Lists saved posts from a paged source: the AsyncPagedListDiffer receives SavedMubPost pages,
 * DIFF_CALLBACK decides which cells move or rebind, and onBindViewHolder fills cells inflated from
 * the grid cell layout. Each bind gives the container a fresh MubPostListLongClickListener. The
 * holder's click and context-menu handlers fetch the item from the listener fragment's own
 * adapter, build a bundle with its createBundle, and then either open a detail activity chosen by
 * post type or show a MubPostSheetFragment.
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
import app.mub.ui.MubSavedFragment;
import app.favorites.SavedMubPost;
import app.config.AppUtils;

/**
 * Same binding and navigation as MubPostGridAdapter, but for SavedMubPost items. The listener is
 * cast to MubSavedFragment.
 */
public class MubPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by the holders through the fragment's adapter field, not through this outer instance.
     */
    public final AsyncPagedListDiffer<SavedMubPost> differ;
    public final Context context;
    /**
     * Null disables both click navigation and the sheet dialog.
     */
    public final MubPostListListener listener;

    public MubPostListAdapter(Context context, MubPostListListener listener) {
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
        // The saved list reuses the grid cell layout, so it needs the same viewRoot, mubPostThumb
        // and mubPostTitle ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mub_post_grid, parent, false);
        return new MubPostListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null when paging placeholders are on and this position's page is still loading.
        SavedMubPost item = differ.getItem(position);
        MubPostListViewHolder viewHolder = (MubPostListViewHolder) holder;
        if (item != null) {
            Objects.requireNonNull(viewHolder);
            try {
                // Placeholder and error image share one resource; a missing thumbnail loads a
                // fixed URL, so Glide never gets an empty string.
                int placeholder = AppUtils.getPlaceholderRes(context);
                Glide.with(context)
                        .load(!TextUtils.isEmpty(item.thumbnail) ? item.thumbnail : "https://dummy.website/dfake.jpg").placeholder(placeholder).error(placeholder).into(viewHolder.thumb);
            } catch (Exception e) {
                // thumbnail loading is best effort
            }
            try {
                // Entities such as &amp; become characters and tags are dropped; on any exception
                // the raw title is shown instead.
                viewHolder.title.setText(Jsoup.parse(item.title).text());
            } catch (Exception e) {
                viewHolder.title.setText(item.title);
            }
            // Rebuilt on every bind, so the listener holds the item now at this position.
            viewHolder.container.setOnLongClickListener(
                new MubPostListLongClickListener(viewHolder, item)
            );
        } else {
            // Nothing is set for a placeholder; only the thumbnail is invalidated.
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
    public static final DiffUtil.ItemCallback<SavedMubPost> DIFF_CALLBACK =new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areContentsTheSame(
            @NonNull SavedMubPost oldItem,
            @NonNull SavedMubPost newItem
        ) {
            // Example: a saved post whose title changes from "Old" to "New" keeps its id, so
            // areItemsTheSame is true but this is false and only that cell rebinds.
            return Objects.equals(oldItem.id, newItem.id) &&
                Objects.equals(oldItem.title, newItem.title) &&
                Objects.equals(oldItem.thumbnail, newItem.thumbnail);
        }

        @Override
        public boolean areItemsTheSame(
            @NonNull SavedMubPost oldItem,
            @NonNull SavedMubPost newItem
        ) {
            return Objects.equals(oldItem.id, newItem.id);
        }
    };

    public class MubPostListViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
        /**
         * Always 0, the value RecyclerView.Adapter.getItemViewType returns when not overridden, as
         * here; HolderLongClickListener reads it in its kind-3 branch.
         */
        public static final int VIEW_TYPE;

        public ViewGroup container;
        public ImageView thumb;
        public TextView title;

        static {
            VIEW_TYPE = 0;
        }

        public MubPostListViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.viewRoot);
            thumb = itemView.findViewById(R.id.mubPostThumb);
            title = itemView.findViewById(R.id.mubPostTitle);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener, clicks do nothing. Any MubPostListListener that is not a
            // MubSavedFragment throws ClassCastException.
            if (listener != null) {
                // May be NO_POSITION (-1) during removal or before layout; getItem then throws,
                // and the catch treats that as no item.
                int bindingAdapterPosition = getBindingAdapterPosition();
                MubSavedFragment fragment = (MubSavedFragment) listener;
                Objects.requireNonNull(fragment);
                SavedMubPost item;
                try {
                    item = fragment.adapter.differ.getItem(bindingAdapterPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item != null) {
                    Bundle bundle = fragment.createBundle(item);
                    Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
                    // Carries the fragment's goHome flag alongside the bundle extra.
                    intent.putExtra("is_go_home", fragment.goHome);
                    // Traced: type "video" with isEmbed 0 and isExternal 1 is not an Exo case, so
                    // a YouTube videoUrl opens MubPostDetailYoutubeActivity and any other opens
                    // MubPostDetailWebActivity; type "article" opens PostDetailActivity. A null
                    // type throws.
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
            // No menu items are added. It shows a MubPostSheetFragment dialog for the item, found the
            // same way as in onClick.
            if (listener != null) {
                int bindingAdapterPosition = getBindingAdapterPosition();
                MubSavedFragment fragment = (MubSavedFragment) listener;
                Objects.requireNonNull(fragment);
                SavedMubPost item;
                try {
                    item = fragment.adapter.differ.getItem(bindingAdapterPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                if (item != null) {
                    MubPostSheetFragment dialog = MubPostSheetFragment.newInstance(fragment.createBundle(item));
                    // Attached to the fragment's child fragment manager rather than the
                    // activity's.
                    dialog.show(fragment.getChildFragmentManager(), dialog.getTag());
                }
            }
        }
    }

    /**
     * Has no methods. The holder only works when the implementation is a MubSavedFragment.
     */
    public interface MubPostListListener {}
}
