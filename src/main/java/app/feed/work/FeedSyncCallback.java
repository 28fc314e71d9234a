/*
 * Adapts an OkHttp Callback to a sync worker: the outcome of the call goes to handleFailure or
 * handleResponse, together with the client, repository and feed captured at construction, so the
 * worker can carry on the sync for that feed.
 */
package app.feed.work;

import data.AppRepository;
import app.model.RssFeed;

import com.soldenix.app.service.feed.FeedSyncWorker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class FeedSyncCallback implements Callback {

    public final FeedSyncWorker worker;
    public final AppRepository dbHolder;
    public final RssFeed rssFeed;
    public final OkHttpClient client;

    public FeedSyncCallback(final FeedSyncWorker worker, final String query,
                            final OkHttpClient httpClient, final AppRepository appRepository,
                            final RssFeed rssFeed) {
        this.worker = worker;
        this.client = httpClient;
        this.dbHolder = appRepository;
        this.rssFeed = rssFeed;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Any IOException from the call leads to handleFailure with true; the exception itself is
        // not passed on.
        this.worker.handleFailure(this.client, this.dbHolder, this.rssFeed, true);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        this.worker.handleResponse(this.client, response, this.dbHolder, this.rssFeed);
    }
}
