/*
 * Pages EntrySearchResult rows through PagedListAdapter, diffed with DIFF_CALLBACK, in a layout
 * the caller chooses. Callbacks supplies both the HTML-to-summary step used on every bind and the
 * click handler, so the adapter itself only looks items up. Rows whose page is not loaded are
 * blanked field by field, so a recycled holder shows nothing stale.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldenix.R;

import entities.EntrySearchResult;

/**
 * The paged feed search results, each with a short plain-text summary of its description.
 */
public class SearchResultsAdapter extends PagedListAdapter<EntrySearchResult, SearchResultsAdapter.ResultViewHolder> {

    public interface Callbacks {
        /**
         * Called for every bound row with that result's raw description; its return value goes
         * straight into the summary view.
         */
        String htmlToSummary(String text);

        void onSearchResultClick(EntrySearchResult result);
    }

    public static final DiffUtil.ItemCallback<EntrySearchResult> DIFF_CALLBACK = new DiffUtil.ItemCallback<EntrySearchResult>() {
        @Override
        public boolean areItemsTheSame(@NonNull EntrySearchResult oldItem, @NonNull EntrySearchResult newItem) {
            // Rows are the same result when their numeric ids match.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull EntrySearchResult oldItem, @NonNull EntrySearchResult newItem) {
            // Only title and pubDate are compared, so a change in description, image or feed title
            // alone does not rebind a row.
            return TextUtils.equals(oldItem.title, newItem.title) && oldItem.pubDate == newItem.pubDate;
        }
    };

    public final Context context;
    /**
     * The chosen layout must contain the five entry_* ids that ResultViewHolder looks up.
     */
    public final int layoutRes;
    public final Callbacks callbacks;

    public SearchResultsAdapter(Context context, int layoutRes, Callbacks callbacks) {
        // DIFF_CALLBACK is static, so every instance shares the same comparison rules.
        super(DIFF_CALLBACK);
        this.context = context;
        this.layoutRes = layoutRes;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        ResultViewHolder holder = new ResultViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION is checked first because getItem(-1) would throw. getItem returns null
            // for an unloaded placeholder, which the null check also skips.
            EntrySearchResult result = position != RecyclerView.NO_POSITION ? getItem(position) : null;
            if (result != null) {
                callbacks.onSearchResultClick(result);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        EntrySearchResult result = getItem(position);
        // A null item is a placeholder whose page has not loaded. Each view is cleared so a
        // recycled row shows no previous result.
        if (result == null) {
            holder.title.setText("");
            holder.feedTitle.setText("");
            holder.date.setText("");
            holder.summary.setText("");
            holder.image.setImageDrawable(null);
            return;
        }
        holder.title.setText(result.title);
        holder.feedTitle.setText(result.feedTitle);
        // A pubDate of 0 or less shows no date. A positive one reads relative to now, for example
        // "2 days ago".
        holder.date.setText(result.pubDate > 0 ? DateUtils.getRelativeTimeSpanString(result.pubDate) : "");
        holder.summary.setText(callbacks.htmlToSummary(result.description));
        // Visibility is set on every bind because the same holders are reused across rows.
        holder.summary.setVisibility(View.VISIBLE);
        // An empty URL clears the image rather than leaving the recycled row's picture.
        if (TextUtils.isEmpty(result.imageUrl)) {
            holder.image.setImageDrawable(null);
        } else {
            Glide.with(holder.image).load(result.imageUrl).into(holder.image);
        }
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView feedTitle;
        public final TextView date;
        public final TextView summary;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.entry_image);
            title = itemView.findViewById(R.id.entry_title);
            feedTitle = itemView.findViewById(R.id.entry_feed_title);
            date = itemView.findViewById(R.id.entry_date);
            summary = itemView.findViewById(R.id.entry_summary);
        }
    }
}
