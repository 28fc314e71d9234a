package app.feed.entry;

/**
 * Runs deferred work for one screen; the constructor used selects the task. For the entry list and
 * grid: opens the entry kept in pendingBundle once the interstitial shown before it has closed.
 */
public final class EntryRefreshTask implements Runnable {

    public final int kind;
    public final Object target;

    public EntryRefreshTask(EntryListFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public EntryRefreshTask(EntryGridFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                EntryListFragment fragment = (EntryListFragment) target;
                if (fragment.isAdded() && fragment.pendingBundle != null) {
                    fragment.openEntry(fragment.pendingBundle);
                }
                return;
            }
            case 1: {
                EntryGridFragment fragment = (EntryGridFragment) target;
                if (fragment.isAdded() && fragment.pendingBundle != null) {
                    fragment.openEntry(fragment.pendingBundle);
                }
                return;
            }
            default:
        }
    }
}
