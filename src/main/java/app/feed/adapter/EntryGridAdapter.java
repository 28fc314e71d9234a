/*
 * Reuses EntryListAdapter unchanged; its callback type only narrows the list's Callbacks, so any
 * EntryCallback also fits the list adapter.
 */
package app.feed.adapter;

import android.app.Activity;

/**
 * The paged feed entries of a grid (grid or large cards, by the item layout); rows work as in the
 * list.
 */
public class EntryGridAdapter extends EntryListAdapter {

    public interface EntryCallback extends EntryListAdapter.Callbacks {
    }

    public EntryGridAdapter(Activity activity, int layoutRes, EntryCallback callback) {
        super(activity, layoutRes, callback);
    }
}
