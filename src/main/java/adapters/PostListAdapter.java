package adapters;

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
import com.soldenix.app.posts.model.PostItem;

import org.jsoup.Jsoup;

/**
 * The related posts under a video module's player: thumbnail, title and date. A tap opens the
 * post; the options button or a long press opens its sheet with the favourite button.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostHolder> {

    /** Receives the taps, with the row's position in the list (native ad rows included). */
    public interface PostClickListener {
        void onPostClick(int position);

        void onPostFavoriteClick(int position);
    }

    public static final DiffUtil.ItemCallback<PostItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<PostItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull PostItem oldItem, @NonNull PostItem newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull PostItem oldItem, @NonNull PostItem newItem) {
            return TextUtils.equals(oldItem.postId, newItem.postId) && TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.thumb, newItem.thumb) && TextUtils.equals(oldItem.date, newItem.date);
        }
    };

    public final Context context;
    public final PostClickListener listener;
    /** The paged posts; the fragments hand it each new list and read the tapped post from it. */
    public final AsyncPagedListDiffer<PostItem> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    public PostListAdapter(Context context, PostClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(context).inflate(R.layout.list_item_related_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostHolder holder, int position) {
        PostItem post = differ.getItem(position);
        if (post == null) {
            return;
        }
        holder.titleView.setText(TextUtils.isEmpty(post.title) ? "" : Jsoup.parse(post.title).text());
        holder.dateView.setText(post.date);
        Glide.with(context)
                .load(TextUtils.isEmpty(post.thumb) ? "https://dummy.website/dfake.jpg" : post.thumb)
                .placeholder(R.drawable.ic_video_placeholder)
                .error(R.drawable.ic_video_placeholder)
                .into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public class PostHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final TextView titleView;
        public final TextView dateView;

        public PostHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            titleView = itemView.findViewById(R.id.postTitle);
            dateView = itemView.findViewById(R.id.postDate);
            itemView.setOnClickListener(v -> listener.onPostClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                listener.onPostFavoriteClick(getAbsoluteAdapterPosition());
                return true;
            });
            itemView.findViewById(R.id.btnOptions).setOnClickListener(v -> listener.onPostFavoriteClick(getAbsoluteAdapterPosition()));
        }
    }
}
