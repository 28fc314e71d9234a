package postlist;

import android.content.Context;
import android.os.Bundle;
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
import com.soldenix.app.ui.activities.MyMainActivity;

import org.jsoup.Jsoup;

import java.util.Objects;

import app.relatedposts.VideoListFragment;
import model.VideoPost;

/**
 * The posts of a video sub-module tab: thumbnail and title. A tap opens the post; while an
 * interstitial is loaded it shows first and the post waits in the list's pendingBundle.
 */
public class PostListHolder extends RecyclerView.Adapter<PostListHolder.PostViewHolder> {

    /** The list the rows belong to; taps are handled with it (a VideoListFragment). */
    public interface Listener {
    }

    public static final DiffUtil.ItemCallback<VideoPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull VideoPost oldItem, @NonNull VideoPost newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull VideoPost oldItem, @NonNull VideoPost newItem) {
            return TextUtils.equals(oldItem.postId, newItem.postId) && TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public final Context context;
    public final Listener listener;
    /** The paged posts; the list hands it each new page list. */
    public final AsyncPagedListDiffer<VideoPost> holder = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    public PostListHolder(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The post at position (a position of this adapter), or null while it is not loaded. */
    public VideoPost getPost(int position) {
        return holder.getItem(position);
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder viewHolder, int position) {
        VideoPost post = holder.getItem(position);
        if (post == null) {
            return;
        }
        viewHolder.title.setText(TextUtils.isEmpty(post.title) ? "" : Jsoup.parse(post.title).text());
        Glide.with(context)
                .load(TextUtils.isEmpty(post.thumb) ? "https://dummy.website/dfake.jpg" : post.thumb)
                .placeholder(R.drawable.ic_video_placeholder)
                .error(R.drawable.ic_video_placeholder)
                .into(viewHolder.thumb);
    }

    @Override
    public int getItemCount() {
        return holder.getItemCount();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView thumb;
        public final TextView title;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.postTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position counts the ad rows of the list's adapter; getPost maps it back.
            VideoListFragment fragment = (VideoListFragment) listener;
            Objects.requireNonNull(fragment);
            VideoPost post = fragment.getPost(getAbsoluteAdapterPosition());
            if (post == null) {
                return;
            }
            Bundle bundle = fragment.buildPostBundle(post);
            fragment.pendingBundle = bundle;
            MyMainActivity activity = (MyMainActivity) fragment.requireActivity();
            if (activity.isInterstitialLoaded()) {
                // its closing opens the post (VideoRefreshTask)
                activity.showInterstitialAd();
            } else {
                fragment.openPost(bundle);
            }
        }
    }
}
