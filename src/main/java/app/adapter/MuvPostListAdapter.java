package app.adapter;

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
import com.soldenix.app.model.MuvPost;

import org.jsoup.Jsoup;

import java.util.Objects;

import app.config.AppPrefs;
import app.config.AppUtils;

/**
 * Poster grid of muv posts, paged through differ. Titles show under the posters only while
 * is_show_muv_title is on. A tap hands the adapter position to the listener.
 */
public class MuvPostListAdapter extends RecyclerView.Adapter<MuvPostListAdapter.MuvPostViewHolder> {
    public final AsyncPagedListDiffer<MuvPost> differ;
    public final Context context;
    public final PostClickListener listener;

    public MuvPostListAdapter(Context context, PostClickListener listener) {
        this.differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MuvPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_muv_post_grid, parent, false);
        return new MuvPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MuvPostViewHolder holder, int position) {
        MuvPost post = differ.getItem(position);
        if (post == null) {
            holder.thumb.setImageDrawable(null);
            holder.title.setText(null);
            return;
        }
        try {
            // The poster, else the thumbnail.
            String image = !TextUtils.isEmpty(post.posta) ? post.posta : post.thumb;
            int placeholder = AppUtils.getPlaceholderRes(context);
            Glide.with(context)
                    .load(!TextUtils.isEmpty(image) ? image : "https://dummy.website/dfake.jpg")
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(holder.thumb);
        } catch (Exception e) {
            // thumbnail loading is best effort
        }
        try {
            holder.title.setText(Jsoup.parse(post.title).text());
        } catch (Exception e) {
            holder.title.setText(post.title);
        }
        holder.title.setVisibility(AppPrefs.isShowMuvTitle(context) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public static final DiffUtil.ItemCallback<MuvPost> DIFF_CALLBACK = new DiffUtil.ItemCallback<MuvPost>() {
        @Override
        public boolean areItemsTheSame(@NonNull MuvPost oldItem, @NonNull MuvPost newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull MuvPost oldItem, @NonNull MuvPost newItem) {
            return Objects.equals(oldItem.postId, newItem.postId)
                    && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.posta, newItem.posta)
                    && Objects.equals(oldItem.thumb, newItem.thumb);
        }
    };

    public class MuvPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int VIEW_TYPE = 0;

        public final ImageView thumb;
        public final TextView title;

        public MuvPostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.muvPostThumb);
            title = itemView.findViewById(R.id.muvPostTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onPostClick(getBindingAdapterPosition());
            }
        }
    }

    public interface PostClickListener {
        void onPostClick(int position);
    }
}
