/*
 * Shows paged feed entries in a RecyclerView through an AsyncPagedListDiffer, which owns the data
 * and tells this adapter which rows changed. Observers pass each new PagedList to dataSet;
 * getItemCount and onBindViewHolder read from it, and placeholder rows bind as blank until their
 * page loads. Every row inflates the same layout, whose views must carry the four ids the holder
 * looks up. Taps are reported by position only, so the callback reads the entry back through that
 * position.
 */
package app.feed.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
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

import app.model.FeedEntry;

/**
 * The paged feed entries of a list. dataSet takes the pages; a tap on a row goes to the callbacks
 * with the row's position in the RecyclerView (ad rows included).
 */
public class EntryListAdapter extends RecyclerView.Adapter<EntryListAdapter.EntryViewHolder> {

    public interface Callbacks {
        void onEntryClick(int position);
    }

    /**
     * Shared by every instance; rows match by id, and contents compare only date, bookmark flag,
     * title and image, so a change in other fields alone, such as feedTitle, does not rebind the
     * row.
     */
    public static final DiffUtil.ItemCallback<FeedEntry> DIFF_CALLBACK = new DiffUtil.ItemCallback<FeedEntry>() {
        @Override
        public boolean areItemsTheSame(@NonNull FeedEntry oldItem, @NonNull FeedEntry newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull FeedEntry oldItem, @NonNull FeedEntry newItem) {
            return oldItem.pubDate == newItem.pubDate && oldItem.bookmarked == newItem.bookmarked
                    && TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.imageUrl, newItem.imageUrl);
        }
    };

    public final Activity activity;
    public final int layoutRes;
    public final Callbacks callbacks;
    public final AsyncPagedListDiffer<FeedEntry> dataSet;

    public EntryListAdapter(Activity activity, int layoutRes, Callbacks callbacks) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.callbacks = callbacks;
        // The differ receives this adapter, so it sends row insert, remove and change notices here
        // while it diffs on a background thread.
        this.dataSet = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        EntryViewHolder holder = new EntryViewHolder(view);
        view.setOnClickListener(v -> {
            // Read at tap time, not at creation, since a holder is reused for many positions;
            // NO_POSITION arrives while the row is being removed or not laid out yet, and that tap
            // is ignored.
            int position = holder.getAbsoluteAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callbacks.onEntryClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        FeedEntry entry = dataSet.getItem(position);
        // getItem returns null for a slot whose page has not loaded; the views are cleared because
        // a recycled holder would still show the entry it held before.
        if (entry == null) {
            // a placeholder until its page loads
            holder.title.setText("");
            holder.feedTitle.setText("");
            holder.date.setText("");
            holder.image.setImageDrawable(null);
            return;
        }
        holder.title.setText(entry.title);
        holder.feedTitle.setText(entry.feedTitle);
        // pubDate is read as milliseconds; 0 or less gives an empty date instead of a span counted
        // from the epoch.
        holder.date.setText(entry.pubDate > 0 ? DateUtils.getRelativeTimeSpanString(entry.pubDate) : "");
        // An empty or null url clears the image so a recycled row does not keep the previous
        // entry's picture.
        if (TextUtils.isEmpty(entry.imageUrl)) {
            holder.image.setImageDrawable(null);
        } else {
            Glide.with(holder.image).load(entry.imageUrl).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.getItemCount();
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView feedTitle;
        public final TextView date;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each lookup returns null if layoutRes lacks that id, and binding would then throw a
            // NullPointerException.
            image = itemView.findViewById(R.id.entry_image);
            title = itemView.findViewById(R.id.entry_title);
            feedTitle = itemView.findViewById(R.id.entry_feed_title);
            date = itemView.findViewById(R.id.entry_date);
        }
    }
}
