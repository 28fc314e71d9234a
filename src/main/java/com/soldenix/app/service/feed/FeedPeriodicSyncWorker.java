/*
 * Fetches every stored feed one after another on the worker's thread, with one shared OkHttp
 * client. Each feed's parsed entries, its options and this worker go to FeedSyncTask.
 * insertEntries and notifyNewEntries work on lists of entries: the first returns the ids that were
 * new, the second shows one notice per feed. A feed that fails to fetch or parse is skipped
 * without stopping the others, and the work always reports success.
 */
package com.soldenix.app.service.feed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.feed.work.FeedSyncTask;
import app.feed.work.RssParser;
import app.model.RssFeed;
import app.model.FeedEntry;
import data.AppRepository;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The periodic sync of every feed (scheduled at start): each feed's RSS is fetched and handed to
 * FeedSyncTask, which saves the new entries and has them notified.
 */
public class FeedPeriodicSyncWorker extends Worker {

    public static final String CHANNEL_ID = "channel_new_entries";

    public final Context context;

    public FeedPeriodicSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        AppRepository repository = ((MyApplication) context.getApplicationContext()).getRepository();
        OkHttpClient client = new OkHttpClient();
        for (RssFeed feed : repository.database.feedDao().getAll()) {
            // try-with-resources closes each response, whether or not its body was read.
            try (Response response = fetch(client, feed.url)) {
                // Non-2xx responses are skipped, and any exception from the fetch, the parse or
                // FeedSyncTask is swallowed, so one bad feed never ends the loop.
                if (response.isSuccessful()) {
                    List<FeedEntry> entries = RssParser.parse(response.body().string());
                    new FeedSyncTask(this, entries, FeedSyncWorker.feedOptions(feed), repository, client, feed).run();
                }
            } catch (Exception ignored) {
            }
        }
        return Result.success();
    }

    public Response fetch(OkHttpClient client, String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * Returns the ids of the entries that were new; entries already stored are skipped.
     */
    public List<Long> insertEntries(AppRepository repository, List<FeedEntry> entries) {
        List<Long> newIds = new ArrayList<>();
        // An empty list returns at once without touching the database.
        if (entries.isEmpty()) {
            return newIds;
        }
        // The DAO gives one id per entry; only positive ids are kept as new rows, and null or
        // non-positive ids are dropped.
        for (Long id : repository.database.entryDao().insertEntries(entries)) {
            if (id != null && id > 0) {
                newIds.add(id);
            }
        }
        return newIds;
    }

    /**
     * Notifies the newest of the new entries (with the count when there are more) under its feed's
     * id, so that each feed keeps its own notice; a tap opens the entry.
     */
    public void notifyNewEntries(List<FeedEntry> entries, boolean onlyAlertOnce) {
        // Channels exist only from API 26; creating one that already exists leaves it unchanged,
        // so doing it on every call costs nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_new_entries), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // entries must hold at least one entry: the first one is the entry the notice shows and
        // opens.
        FeedEntry entry = entries.get(0);

        Bundle bundle = new Bundle();
        bundle.putInt("entry_id", entry.id);
        bundle.putString("title", entry.title);
        bundle.putString("b_url", entry.link);
        Intent intent = new Intent(context, EntryDetailActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_single_layout", true);
        intent.putExtra("is_go_home", true);
        // NEW_TASK is required to start an activity from a worker's context, and CLEAR_TASK drops
        // whatever task the app already had.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using entry.id as the request code keeps each entry's PendingIntent separate, and
        // UPDATE_CURRENT refreshes its extras if one already exists. IMMUTABLE is required from
        // Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, entry.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // With more than one entry the title shows the count; for example, 3 entries give
        // new_entries_count filled with 3. A single entry shows its feed's title instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_24dp)
                .setContentTitle(entries.size() > 1
                        ? context.getString(R.string.new_entries_count, entries.size())
                        : entry.feedTitle)
                .setContentText(entry.title)
                .setAutoCancel(true)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentIntent(pendingIntent);
        try {
            // Using feedId as the notification id makes a later notice for the same feed replace
            // this one.
            NotificationManagerCompat.from(context).notify(entry.feedId, builder.build());
        } catch (SecurityException ignored) {
            // notifications not allowed
        }
    }
}
