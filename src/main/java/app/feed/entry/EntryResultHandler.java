/*
 * Handles two callbacks for an EntryListFragment. It hands each new paged entry list to the
 * fragment's adapter, and when a launched detail screen returns, it scrolls back to the position
 * saved for the current feed or category. The saved data position is converted to an adapter
 * position past any inserted ads, then reset to 0 so it is used only once.
 */
package app.feed.entry;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import com.mopub.nativeads.MoPubRecyclerAdapter;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.feed.adapter.EntryListAdapter;
import app.model.FeedEntry;

import java.util.Objects;

public final class EntryResultHandler implements Observer<PagedList<FeedEntry>>, ActivityResultCallback<ActivityResult> {

    public final EntryListFragment owner;

    @Override
    public void onActivityResult(ActivityResult result) {
        int position = owner.requireArguments().getInt("position");
        // Nothing is restored in single-layout detail mode or on tabs at position 2.
        if (!AppConfig.isSingleEntryDetailLayout() && !Objects.equals(position, 2)) {
            int feedId = owner.requireArguments().getInt("feed_id", -1);
            int catId = owner.requireArguments().getInt("cat_id", -1);
            // A feed id takes priority over a category id; if neither is above 0, nothing happens.
            if (feedId > 0) {
                int lastPosition = AppPrefs.getFeedLastPosition(owner.requireContext(), feedId);
                try {
                    MoPubRecyclerAdapter adRecyclerAdapter = owner.adAdapter;
                    if (adRecyclerAdapter != null) {
                        // Converts the saved data position to its adapter position; for example,
                        // with one ad above it, item 4 becomes position 5. If the conversion
                        // fails, the saved value is used as is.
                        lastPosition = adRecyclerAdapter.getAdjustedPosition(lastPosition);
                    }
                } catch (Exception ignored) {
                }
                owner.scrollToPosition(lastPosition);
                AppPrefs.setFeedLastPosition(owner.requireContext(), feedId, 0);
            } else if (catId > 0) {
                int lastPosition = AppPrefs.getCategoryLastPosition(owner.requireContext(), catId);
                try {
                    MoPubRecyclerAdapter adRecyclerAdapter = owner.adAdapter;
                    if (adRecyclerAdapter != null) {
                        lastPosition = adRecyclerAdapter.getAdjustedPosition(lastPosition);
                    }
                } catch (Exception ignored) {
                }
                owner.scrollToPosition(lastPosition);
                AppPrefs.setCategoryLastPosition(owner.requireContext(), catId, 0);
            }
        }
    }

    @Override
    public void onChanged(PagedList<FeedEntry> posts) {
        // A null list or a missing adapter is ignored.
        if (posts != null) {
            EntryListAdapter listAdapter = owner.entryAdapter;
            if (listAdapter != null) {
                listAdapter.dataSet.submitList(posts);
            }
        }
    }

    public EntryResultHandler(EntryListFragment owner, int kind) {
        this.owner = owner;
    }
}
