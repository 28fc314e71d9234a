package app.feed.work;

import app.data.AppRepository;
import app.model.DeepLinkEntry;

import com.soldenix.app.service.feed.FeedSyncWorker;

import java.io.IOException;

import sh.b0_2;
import sh.f_2;
import sh.g0_2;
import sh.g_2;

/**
 * Forwards the result of a call to the worker along with the client, repository and entry stored
 * at construction.
 */
public class FeedSyncCallback implements g_2 {

    public final FeedSyncWorker worker;
    public final AppRepository dbHolder;
    public final DeepLinkEntry config;
    public final b0_2 client;

    public FeedSyncCallback(final FeedSyncWorker worker, final String query,
                            final b0_2 httpClient, final AppRepository appRepository,
                            final DeepLinkEntry deepLinkEntry) {
        this.worker = worker;
        this.client = httpClient;
        this.dbHolder = appRepository;
        this.config = deepLinkEntry;
    }

    /**
     * Failure path: the call and IOException are not passed on. handleFailure gets the stored
     * client, repository and entry, with true.
     */
    @Override
    public void a(final f_2 call, final IOException e) {
        this.worker.handleFailure(this.client, this.dbHolder, this.config, true);
    }

    /**
     * The response is handed on as is; this callback does not close it.
     */
    @Override
    public void b(final f_2 call, final g0_2 response) {
        this.worker.handleResponse(this.client, response, this.dbHolder, this.config);
    }
}
