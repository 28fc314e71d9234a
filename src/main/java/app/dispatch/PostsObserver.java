package app.dispatch;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.config.AppPrefs;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntrySearchFragment;
import app.feed.entry.GridFragment;

/**
 * Observes a screen's data and hands it on; the constructor used selects the screen (one kind per
 * caller). As the entry pager's GridListener it remembers the page shown.
 */
public final class PostsObserver implements Observer<Object>, GridFragment.GridListener {

    public final int kind;
    public final Object target;

    public PostsObserver(EntryGridFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public PostsObserver(EntrySearchFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    public PostsObserver(GridFragment fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // the entries of the grid; null is ignored
                EntryGridFragment fragment = (EntryGridFragment) target;
                if (value != null && fragment.gridAdapter != null) {
                    fragment.gridAdapter.dataSet.submitList((PagedList) value);
                }
                return;
            }
            case 1: {
                // the feed search results
                EntrySearchFragment fragment = (EntrySearchFragment) target;
                if (value != null && fragment.searchAdapter != null) {
                    fragment.searchAdapter.submitList((PagedList) value);
                }
                return;
            }
            default:
        }
    }

    /**
     * The entry pager shows the page at position: it is kept as the last position of the list the
     * entry came from, which scrolls to it when the pager closes.
     */
    @Override
    public void onPositionChanged(int position, int count) {
        if (kind != 2) {
            return;
        }
        GridFragment fragment = (GridFragment) target;
        if (!fragment.isAdded()) {
            return;
        }
        Bundle args = fragment.requireArguments();
        int feedId = args.getInt("feed_id", -1);
        int catId = args.getInt("cat_id", -1);
        if (feedId > 0) {
            AppPrefs.setFeedLastPosition(fragment.requireContext(), feedId, position);
        } else if (catId > 0) {
            AppPrefs.setCategoryLastPosition(fragment.requireContext(), catId, position);
        }
    }
}
