/*
 * Builds the paged entry list of one screen from the feed entry DAO and starts feed sync work.
 * init picks exactly one DAO query from the bundle in a fixed priority order and wraps it in a
 * LiveData of pages of 20 loaded on the disk executor. It runs only once per view model, so a
 * later call with other arguments keeps the first list. refreshFeed and refreshCategory enqueue
 * unique FeedSyncWorker requests, and getWorkInfos lets a screen follow them by the tag each
 * refresh adds.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.FeedEntryDao;
import com.soldenix.app.service.feed.FeedSyncWorker;

import java.util.List;

import app.model.FeedEntry;

/**
 * The entries of one entry list or grid, chosen by the tab's arguments: the bookmarks
 * (position 2), one feed (feed_id above 0), a category (is_category with cat_id) or all entries.
 * The refresh calls enqueue FeedSyncWorker under the tags the screens observe.
 */
public class EntryViewModel extends AndroidViewModel {

    public LiveData<PagedList<FeedEntry>> entries;

    public EntryViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(Bundle args) {
        // Guard against rebuilding on configuration changes; the first bundle decides the list for
        // the view model's whole life.
        if (entries != null) {
            return;
        }
        // getApplication is generic, so this assignment casts to MyApplication implicitly and
        // fails if the app uses another class.
        MyApplication application = getApplication();
        FeedEntryDao dao = application.getRepository().database.entryDao();
        // -1 when feed_id is absent, which fails the feedId > 0 test below and falls through to
        // the category or all-entries branches.
        int feedId = args.getInt("feed_id", -1);
        DataSource.Factory<Integer, FeedEntry> factory;
        // Order matters: position 2 wins even when feed_id or is_category is also set, e.g.
        // position 2 with feed_id 5 still shows the bookmarks.
        if (args.getInt("position") == 2) {
            factory = dao.getBookmarkedEntries();
        } else if (feedId > 0) {
            factory = dao.getEntriesByFeed(feedId);
        } else if (args.getBoolean("is_category")) {
            // cat_id falls back to -1 when the bundle lacks it.
            factory = dao.getEntriesByCategory(args.getInt("cat_id", -1));
        } else {
            factory = dao.getAllEntries();
        }
        // Page size 20; queries run on the app's disk executor instead of the library's default
        // one.
        entries = new LivePagedListBuilder<>(factory, 20)
                .setFetchExecutor(application.getAppExecutors().diskIO)
                .build();
    }

    public LiveData<List<WorkInfo>> getWorkInfos(String tag) {
        return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
    }

    public void refreshFeed(int feedId) {
        Data input = new Data.Builder().putInt("feed_id", feedId).build();
        // Name and tag differ only by the tag_ prefix: feed 7 gives unique name feed_refresh_work7
        // and tag tag_feed_refresh_work7, the one screens pass to getWorkInfos.
        enqueueRefresh("feed_refresh_work" + feedId, "tag_feed_refresh_work" + feedId, input);
    }

    public void refreshCategory(int catId, boolean isCategory) {
        Data input = new Data.Builder()
                .putInt("cat_id", catId)
                .putBoolean("is_category", isCategory)
                .build();
        // The unique name depends only on catId, so calls for the same id with is_category true
        // and false share one name and KEEP drops the second while the first is pending.
        enqueueRefresh("cat_feeds_refresh_work" + catId, "tag_cat_feeds_refresh_work" + catId, input);
    }

    /**
     * A refresh already running for the same feed or category is kept.
     */
    private void enqueueRefresh(String name, String tag, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setInputData(input)
                .addTag(tag)
                .build();
        WorkManager.getInstance(getApplication())
                .beginUniqueWork(name, ExistingWorkPolicy.KEEP, request)
                .enqueue();
    }
}
