/*
 * Shows a plain list of FeedEntry items in compact rows, reusing EntryListAdapter's view holder.
 * The items field starts null, which counts as no rows, and getItemCount and the click handler
 * read it at each call. Click handlers are wired once per holder and look the entry up when the
 * tap happens.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldenix.R;

import java.util.List;

import app.feed.adapter.EntryListAdapter;
import app.model.FeedEntry;

/**
 * The related entries under an article; items is replaced when they are loaded.
 */
public class RelatedEntriesAdapter extends RecyclerView.Adapter<EntryListAdapter.EntryViewHolder> {

    public interface Listener {
        void onRelatedEntryClick(FeedEntry entry);
    }

    public final Context context;
    public final Listener listener;
    /**
     * Null means zero rows; onBindViewHolder is only reached for positions below items.size().
     */
    public List<FeedEntry> items;

    public RelatedEntriesAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EntryListAdapter.EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The click listener is attached here, once per created view, so rebinding a recycled row
        // never stacks listeners.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entry_compact, parent, false);
        EntryListAdapter.EntryViewHolder holder = new EntryListAdapter.EntryViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // The position is checked at tap time because a row being removed reports NO_POSITION,
            // and a replaced, shorter list could leave the index past its end.
            if (position != RecyclerView.NO_POSITION && items != null && position < items.size()) {
                listener.onRelatedEntryClick(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntryListAdapter.EntryViewHolder holder, int position) {
        FeedEntry entry = items.get(position);
        holder.title.setText(entry.title);
        holder.feedTitle.setText(entry.feedTitle);
        // A pubDate of 0 or less shows no date. A positive one reads relative to now, for example
        // "3 hours ago".
        holder.date.setText(entry.pubDate > 0 ? DateUtils.getRelativeTimeSpanString(entry.pubDate) : "");
        // An empty URL clears the image so a recycled row does not keep the previous entry's
        // picture.
        if (TextUtils.isEmpty(entry.imageUrl)) {
            holder.image.setImageDrawable(null);
        } else {
            Glide.with(holder.image).load(entry.imageUrl).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
