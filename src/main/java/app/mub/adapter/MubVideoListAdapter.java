/*
 * Adapter for mub posts shown as video rows. It owns an AsyncPagedListDiffer that uses
 * MubPagedPostAdapter's DIFF_CALLBACK, binds rows through PostThumbBinder as the grid does, and
 * reports taps with a flag for the last row. Pages arrive when outside code calls submitList on
 * posts; until then the count is 0 and no rows show.
 */
package app.mub.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.R;
import com.soldenix.app.model.MubPost;

/**
 * List of the posts of a mub tab shown as a video list, paged through posts. A tap hands the
 * adapter position, and whether it is the last row, to the listener.
 */
public class MubVideoListAdapter extends RecyclerView.Adapter<MubVideoListAdapter.PostRowViewHolder> {
    public final AsyncPagedListDiffer<MubPost> posts;
    public final Activity context;
    public final OnPostLoadListener listener;

    public MubVideoListAdapter(Activity context, OnPostLoadListener listener) {
        // Passing this lets the differ send insert, remove and change notifications straight to
        // this adapter as pages load.
        this.posts = new AsyncPagedListDiffer<>(this, MubPagedPostAdapter.DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PostRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_post, parent, false);
        return new PostRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostRowViewHolder holder, int position) {
        MubPost post = posts.getItem(position);
        // A null item is a placeholder row not yet loaded; clearing it stops a recycled holder
        // from showing another post.
        if (post == null) {
            PostThumbBinder.clear(holder.thumb, holder.postTitle);
            return;
        }
        PostThumbBinder.bind(context, holder.thumb, holder.postTitle, post.thumb, post.title);
    }

    @Override
    public int getItemCount() {
        // With placeholders the count includes rows not yet loaded, so it can exceed the posts
        // fetched so far.
        return posts.getItemCount();
    }

    public class PostRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int VIEW_TYPE = 0;

        public final ImageView thumb;
        public final TextView postTitle;

        public PostRowViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            postTitle = itemView.findViewById(R.id.postTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read once, so the check and the bottom test below use the same
            // value.
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // getItemCount here is the adapter's. With 20 rows, a tap at position 19 passes
                // true and every other position passes false.
                listener.onLoadItem(position, position == getItemCount() - 1);
            }
        }
    }

    public interface OnPostLoadListener {
        void onLoadItem(int position, boolean isBottom);
    }
}
