/*
 * Sets the host activity's title to the feed title of the entry the fragment shows. It reads the
 * entry from the database on the thread that calls run, then posts the title change to the UI
 * thread. The fragment is held weakly, so a task that outlives its fragment does nothing.
 */
package app.feed.entry;

import com.soldenix.app.MyApplication;

import java.lang.ref.WeakReference;

import app.model.FeedEntry;

/**
 * Runs on the fragment's executor when the entry is shown alone (no pager): the host's toolbar
 * takes the title of the entry's feed.
 */
public final class SingleLayoutTask implements Runnable {

    public final int kind;
    public final WeakReference<EntryDetailFragment> fragmentRef;

    public SingleLayoutTask(EntryDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        // Any failure is swallowed and leaves the title as it was, for example the activity going
        // away during the read.
        try {
            EntryDetailFragment fragment = fragmentRef.get();
            // Stops when the fragment was collected or is detached, because requireActivity throws
            // when there is no activity.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            FeedEntry entry = ((MyApplication) fragment.requireActivity().getApplicationContext())
                    .getRepository().database.entryDao().getById(fragment.entryId);
            if (entry != null) {
                fragment.requireActivity().runOnUiThread(() -> {
                    // Checked again on the UI thread, because the fragment may have been detached
                    // between the read and this callback.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().setTitle(entry.feedTitle);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
