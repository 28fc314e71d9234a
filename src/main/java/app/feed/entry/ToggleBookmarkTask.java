/*
 * Flips the bookmark flag of the fragment's entry in the database. Then, on the UI thread, it
 * stores the new flag in the fragment and rebuilds the options menu so the menu shows it. The
 * database work runs on whatever thread calls run. A collected fragment, a detached fragment or a
 * missing entry ends the task quietly.
 */
package app.feed.entry;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.FeedEntryDao;

import java.lang.ref.WeakReference;

import app.model.FeedEntry;

/**
 * Runs off the main thread: bookmarks the fragment's entry, or removes its bookmark, then shows
 * the new state in the menu.
 */
public final class ToggleBookmarkTask implements Runnable {

    public final int kind;
    public final WeakReference<EntryDetailFragment> fragmentRef;

    public ToggleBookmarkTask(EntryDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        try {
            EntryDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            FeedEntryDao dao = ((MyApplication) fragment.requireActivity().getApplicationContext())
                    .getRepository().database.entryDao();
            FeedEntry entry = dao.getById(fragment.entryId);
            if (entry == null) {
                return;
            }
            // Only 1 counts as bookmarked, so 1 becomes 0 and 0, or any other value, becomes 1.
            int bookmarked = entry.bookmarked == 1 ? 0 : 1;
            dao.setBookmarked(entry.id, bookmarked);
            fragment.requireActivity().runOnUiThread(() -> {
                // The flag is stored before the added check, so a detached fragment still keeps
                // the new value; only the menu rebuild needs an activity.
                fragment.bookmarkState = bookmarked;
                if (fragment.isAdded()) {
                    fragment.requireActivity().invalidateOptionsMenu();
                }
            });
        } catch (Exception ignored) {
        }
    }
}
