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

import app.relatedposts.SavedVideoFragment;
import model.SavedVideoPost;

/**
 * The video saved list: thumbnail and title. A tap opens the post.
 */
public class SavedVideoAdapter extends RecyclerView.Adapter<SavedVideoAdapter.VideoHolder> {

    /** The saved list screen the rows belong to; taps open their posts through it. */
    public interface VideoClickListener {
    }

    public static final DiffUtil.ItemCallback<SavedVideoPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<SavedVideoPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull SavedVideoPost oldItem, @NonNull SavedVideoPost newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull SavedVideoPost oldItem, @NonNull SavedVideoPost newItem) {
            return TextUtils.equals(oldItem.postId, newItem.postId) && TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public final Context context;
    public final VideoClickListener listener;
    /** The paged posts; the screen hands it each new page list. */
    public final AsyncPagedListDiffer<SavedVideoPost> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    public SavedVideoAdapter(Context context, VideoClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        SavedVideoPost post = differ.getItem(position);
        if (post == null) {
            return;
        }
        holder.title.setText(TextUtils.isEmpty(post.title) ? "" : Jsoup.parse(post.title).text());
        Glide.with(context)
                .load(TextUtils.isEmpty(post.thumb) ? "https://dummy.website/dfake.jpg" : post.thumb)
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
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SavedVideoPost post = null;
            try {
                post = differ.getItem(getBindingAdapterPosition());
            } catch (Exception ignored) {
            }
            if (post != null) {
                SavedVideoFragment fragment = (SavedVideoFragment) listener;
                VideoPostOpener.open(fragment, fragment.toBundle(post));
            }
        }
    }
}
