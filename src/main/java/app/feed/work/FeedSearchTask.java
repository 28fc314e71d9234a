/*
 * Wraps one feed search as a Runnable: the constructor captures the worker, repository, feed,
 * query and mode, and run later calls the worker's search with the repository, feed and query.
 */
package app.feed.work;

import data.AppRepository;
import app.model.RssFeed;

import com.soldenix.app.service.feed.FeedSearchWorker;

public final class FeedSearchTask implements Runnable {
    public final int mode;
    public final FeedSearchWorker searchWorker;
    public final AppRepository appRepository;
    public final RssFeed rssFeed;
    public final String query;

    public FeedSearchTask(final FeedSearchWorker searchWorker, final AppRepository appRepository,
                          final RssFeed rssFeed, final String query, final int mode) {
        this.mode = mode;
        this.searchWorker = searchWorker;
        this.appRepository = appRepository;
        this.rssFeed = rssFeed;
        this.query = query;
    }

    @Override
    public final void run() {
        // Each value of mode, 0 or any other, leads to the same search call, so mode does not
        // change what run does.
        switch (this.mode) {
            case 0:
                this.searchWorker.search(this.appRepository, this.rssFeed, this.query);
                return;
            default:
                this.searchWorker.search(this.appRepository, this.rssFeed, this.query);
                return;
        }
    }
}
