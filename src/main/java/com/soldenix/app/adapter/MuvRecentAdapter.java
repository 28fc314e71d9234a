/*
 * Binds the paged RecentMuvPost rows to poster cells. The differ supplies the items, DIFF_CALLBACK
 * decides which rows change, and each cell shows the poster and, by preference, the title. A tap
 * builds the post's arguments through the listener fragment and opens a detail screen picked by
 * the post's format and video kind. A long press shows the post sheet in place of a context menu.
 */
package com.soldenix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.R;
import com.soldenix.app.model.RecentMuvPost;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;

import java.util.Objects;

import app.config.AppPrefs;
import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import app.mub.adapter.PagedPostAdapter;
import app.mub.adapter.PostThumbBinder;
import app.muv.MuvRecentFragment;
import app.muv.PostBottomSheetFragment;

/**
 * Poster grid of the muv recently watched list, paged through differ. Like the mub recent grid, a
 * tap opens the post's detail screen and a long press its post sheet, through the
 * MuvRecentFragment that is the listener.
 */
public class MuvRecentAdapter extends PagedPostAdapter<RecentMuvPost, MuvRecentAdapter.MuvPostThumbViewHolder,
        MuvRecentAdapter.RecentPostListener> {

    public MuvRecentAdapter(Context context, RecentPostListener listener) {
        // The differ uses this callback to compare the pages it is given.
        super(context, listener, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public MuvPostThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_muv_post_grid, parent, false);
        return new MuvPostThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MuvPostThumbViewHolder holder, int position) {
        RecentMuvPost item = differ.getItem(position);
        // A null item is a row that is not loaded yet; clearing it keeps a recycled cell from
        // showing an old poster.
        if (item == null) {
            PostThumbBinder.clear(holder.thumb, holder.title);
            return;
        }
        // The posta image is used when it is set, and the thumb otherwise.
        String image = !TextUtils.isEmpty(item.posta) ? item.posta : item.thumb;
        PostThumbBinder.bind(context, holder.thumb, holder.title, image, item.title);
        // Read on every bind, so a change to the preference shows as rows bind again.
        holder.title.setVisibility(AppPrefs.isShowMuvTitle(context) ? View.VISIBLE : View.GONE);
    }

    public static final DiffUtil.ItemCallback<RecentMuvPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<RecentMuvPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull RecentMuvPost oldItem, @NonNull RecentMuvPost newItem) {
            // Rows count as the same entry when their ids match, even if the post changed.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull RecentMuvPost oldItem, @NonNull RecentMuvPost newItem) {
            // Only postId, title and posta are compared, so a change in thumb, format or video
            // fields alone does not rebind the row.
            return Objects.equals(oldItem.postId, newItem.postId)
                    && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.posta, newItem.posta);
        }
    };

    public class MuvPostThumbViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        public static final int VIEW_TYPE = 0;

        public final ImageView thumb;
        public final TextView title;

        public MuvPostThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.muvPostThumb);
            title = itemView.findViewById(R.id.muvPostTitle);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        /** The item at the holder's position, or null. */
        private RecentMuvPost getItem() {
            // Any error, such as a position of -1 while the list updates, gives null, so a tap
            // during an update does nothing.
            try {
                return differ.getItem(getBindingAdapterPosition());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onClick(View view) {
            RecentMuvPost item = getItem();
            if (listener == null || item == null) {
                return;
            }
            // The listener must be a MuvRecentFragment, or this cast throws.
            MuvRecentFragment fragment = (MuvRecentFragment) listener;
            Bundle bundle = fragment.buildRecentPostArgs(item);
            Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
            intent.putExtra("is_go_home", fragment.isGoHome);
            // Same routing as the tabs: a video that is neither web nor iframe plays in the Exo
            // screen, a YouTube one in the YouTube screen, any other in the web screen.
            Class<?> activityClass = PostDetailActivity.class;
            // The format is matched in any letter case. A video with isWeb 0 and isIframe 0 opens
            // the Exo screen; with isWeb 1 and a YouTube URL, the YouTube screen. A non-video post
            // stays on PostDetailActivity.
            if ("video".equalsIgnoreCase(item.format)) {
                if (item.isWeb != 1 && item.isIframe != 1) {
                    activityClass = MuvPostDetailExoActivity.class;
                } else if (AppUtils.isYoutubeUrl(item.videoUrl)) {
                    activityClass = MuvPostDetailYoutubeActivity.class;
                } else {
                    activityClass = MuvPostDetailWebActivity.class;
                }
            }
            fragment.openActivity(intent, activityClass, bundle);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            RecentMuvPost item = getItem();
            if (listener == null || item == null) {
                return;
            }
            MuvRecentFragment fragment = (MuvRecentFragment) listener;
            // The sheet takes the same arguments as a tap, and nothing is added to the menu.
            PostBottomSheetFragment sheet = PostBottomSheetFragment.newInstance(fragment.buildRecentPostArgs(item));
            sheet.show(fragment.getChildFragmentManager(), sheet.getTag());
        }
    }

    /**
     * Has no methods: the holder works with the MuvRecentFragment that implements it.
     */
    public interface RecentPostListener {}
}
