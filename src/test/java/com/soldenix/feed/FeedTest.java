/*
 * Robolectric tests of the feed side of the app against the local content server: each test calls
 * AppRunner.setUp, launches to the home screen and waits for the first category sync, then drives
 * the UI or the DAO. The helpers chain: home waits for entries and for the end of the
 * tag_cat_feeds_refresh_work1 sync, openFirst taps the top row to start the reader, and reader
 * searches the fragment tree for the page that rendered the first entry. Database reads and writes
 * go through db, which runs them on a separate thread. Several assertions rest on the server's
 * feeds giving feed 1 six entries.
 */
package com.soldenix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.material.tabs.TabLayout;
import com.soldenix.AppRunner;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.db.FeedEntryDao;
import com.soldenix.app.service.feed.FeedPeriodicSyncWorker;
import com.soldenix.app.ui.activities.MyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.feed.entry.EntrySearchFragment;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryListFragment;
import app.model.FeedEntry;

/** Feeds: home tabs synced from the RSS stand-in, the reader, search, bookmarks and the periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Title of feed 1's newest entry once synced; the helpers and several assertions key on it.
     */
    private static final String FIRST = "Daily Courier: the harbour story 1";

    @Before
    public void setUp() throws Exception {
        AppRunner.setUp();
    }

    private static FeedEntryDao dao() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getRepository().database.entryDao();
    }

    private static boolean shows(View root, String text) {
        return AppRunner.texts(root).contains(text);
    }

    /** Launches the app and waits for the first home tab to fill through its first sync, and for the sync's end. */
    private static MyMainActivity home() throws Exception {
        MyMainActivity activity = AppRunner.launch();
        View root = activity.getWindow().getDecorView();
        // Waits for the text first, then for the sync work to finish, so later DAO counts are not
        // taken mid-sync.
        AppRunner.waitUntil("the synced entries", () -> shows(root, FIRST));
        WorkManager work = WorkManager.getInstance(activity);
        AppRunner.waitUntil("the end of the first sync", () -> {
            try {
                // Takes the first record with the tag; right after launch that is the category 1
                // refresh started by the home tab.
                return work.getWorkInfosByTag("tag_cat_feeds_refresh_work1").get().get(0).getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    /** Taps the first row of the home tab and opens the reader that the app starts. */
    private static AppCompatActivity openFirst(MyMainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.entry_list);
        // Row 0 must be laid out, or findViewHolderForAdapterPosition returns null and the click
        // throws.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = AppRunner.nextStartedActivity();
        assertTrue(intent.getComponent().getClassName().startsWith(
                "com.soldenix.app.ui.activities.feed.EntryDetail"));
        // The reader receives the entry in a bundle extra named i_bundle, whose title must be the
        // first entry's.
        assertEquals(FIRST, intent.getBundleExtra("i_bundle").getString("title"));
        return AppRunner.open(intent);
    }

    /** Waits until a page of the reader shows the first entry, and returns that page. */
    private static EntryDetailFragment reader(AppCompatActivity detail) {
        EntryDetailFragment[] found = new EntryDetailFragment[1];
        AppRunner.waitUntil("the entry in the reader",
                () -> (found[0] = findReader(detail.getSupportFragmentManager().getFragments())) != null);
        return found[0];
    }

    private static EntryDetailFragment findReader(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Only an added fragment whose web view exists can hold the rendered page.
            if (f instanceof EntryDetailFragment && f.isAdded() && ((EntryDetailFragment) f).webView != null) {
                ShadowWebView.LoadDataWithBaseURL page =
                        shadowOf(((EntryDetailFragment) f).webView).getLastLoadDataWithBaseURL();
                // Both the title and a body phrase are required, so a page with the header alone,
                // or another entry's page, is not taken.
                if (page != null && page.data.contains(FIRST) && page.data.contains("The harbour story begins")) {
                    return (EntryDetailFragment) f;
                }
            }
            // Recurses into child fragments, since the reader page may be nested; fragments not
            // added are skipped.
            EntryDetailFragment inner = f.isAdded() ? findReader(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Runs a database call off the main thread, as Room requires. */
    private static <T> T db(Callable<T> call) throws Exception {
        // get blocks the test until the call ends and rethrows its failure wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void homeTabsShowEntriesSyncedFromTheFeed() throws Exception {
        MyMainActivity activity = home();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Tech Notes", tabs.getTabAt(1).getText().toString());
        List<String> texts = AppRunner.texts(activity.findViewById(R.id.entry_list));
        // An entry of another feed shows in the same list, so a category tab merges its feeds.
        assertTrue(texts.toString(), texts.contains("Sports Desk: the delta story 1"));
    }

    @Test
    public void openEntryShowsItInTheReader() throws Exception {
        reader(openFirst(home()));
    }

    @Test
    public void bookmarkShowsTheEntryInBookmarks() throws Exception {
        MyMainActivity activity = home();
        EntryDetailFragment fragment = reader(openFirst(activity));
        int id = fragment.entryId;
        // Calling the menu handler directly toggles the bookmark without inflating a real menu.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_toggle_bookmark));
        // bookmarkState turns 1 once the toggle has completed; the DAO read after it confirms the
        // stored row.
        AppRunner.waitUntil("the bookmark", () -> fragment.bookmarkState == 1);
        assertEquals(1, db(() -> dao().getById(id).bookmarked).intValue());

        activity.selectNavigationItem(R.id.navigation_bookmarks);
        View root = activity.getWindow().getDecorView();
        AppRunner.waitUntil("the bookmarked entry", () -> shows(root, FIRST));
        // Another entry of the same feed must be absent, showing the section lists bookmarks only.
        assertTrue(AppRunner.texts(root).toString(), !shows(root, "Daily Courier: the lantern story 2"));
    }

    @Test
    public void searchShowsTheResultsOfAQuery() throws Exception {
        MyMainActivity activity = home();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_entry_search));
        AppCompatActivity search = AppRunner.open(AppRunner.nextStartedActivity());
        EntrySearchFragment fragment = (EntrySearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        AppRunner.waitUntil("the search view", () -> fragment.searchView != null);
        // true submits the query as the keyboard's search key would.
        fragment.searchView.setQuery("glacier", true);
        View root = search.getWindow().getDecorView();
        AppRunner.waitUntil("the results", () -> shows(root, "Sports Desk: the glacier story 2"));
        // The first entry lacks the query word, so its absence shows the results are filtered.
        assertTrue(AppRunner.texts(root).toString(), !shows(root, FIRST));
    }

    /** Stores a copy of the newest Daily Courier entry as one that its feed now lists past num_entries. */
    private static void storeEntryPastTheCount(FeedEntry newest) throws Exception {
        // Resetting id to 0 makes the insert add a new row under a fresh key instead of
        // overwriting the original.
        newest.id = 0;
        // the feed lists it as willow-7.html?amp=1; url_remove strips "?amp=1" from the stored link
        newest.link = newest.link.replace("harbour-1", "willow-7");
        db(() -> dao().insertEntries(Collections.singletonList(newest)));
    }

    private static FeedEntry newestDailyEntry() throws Exception {
        // The first id of getIdsByFeed is taken as the newest entry.
        return db(() -> dao().getById(dao().getIdsByFeed(1).get(0)));
    }

    @Test
    public void refreshDropsStoredEntriesPastTheFeedsCount() throws Exception {
        MyMainActivity activity = home();
        storeEntryPastTheCount(newestDailyEntry());
        // The six synced entries plus the copy make seven.
        assertEquals(7, db(() -> dao().getIdsByFeed(1)).size());
        EntryListFragment news = null;
        for (Fragment tab : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            // Picks the News tab among the content frame's child fragments by its cat_id argument
            // 1.
            if (tab instanceof EntryListFragment && tab.requireArguments().getInt("cat_id") == 1) {
                news = (EntryListFragment) tab;
            }
        }
        WorkManager work = WorkManager.getInstance(activity);
        // Remembers the first sync's id so the wait below can tell a new refresh from the old
        // finished one.
        UUID firstSync = work.getWorkInfosByTag("tag_cat_feeds_refresh_work1").get().get(0).getId();
        // Starts a new category refresh; the first sync has finished, so KEEP lets this one run.
        news.onRefresh();
        AppRunner.waitUntil("the end of the refresh", () -> {
            try {
                List<WorkInfo> infos = work.getWorkInfosByTag("tag_cat_feeds_refresh_work1").get();
                // Needs a record other than the first sync, and every record with the tag
                // finished.
                return infos.stream().anyMatch(info -> !info.getId().equals(firstSync))
                        && infos.stream().allMatch(info -> info.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Back to six: the refresh removed the stored copy that the feed lists beyond its count.
        assertEquals(6, db(() -> dao().getIdsByFeed(1)).size());
    }


    /** The page that an intent opens: its data, or the web screen's url extra. */
    private static String target(Intent intent) {
        return intent.getData() != null ? intent.getDataString() : intent.getStringExtra("url");
    }

    @Test
    public void readerLinksOpenMailWithItsAddressAndSkipListedLinks() throws Exception {
        EntryDetailFragment fragment = reader(openFirst(home()));
        // These overrides last for this test only; the next setUp restores the shipped values.
        AppRunner.setRemoteValue("is_open_in_external_app", "true");
        AppRunner.setRemoteValue("webview_urls_to_override_json", "[\"/skip/\"]");
        // a mail link keeps its address and subject
        EntryDetailFragment.handleUrlOverride(fragment, "mailto:desk@example.org?subject=Tip");
        Intent mail = AppRunner.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:desk@example.org?subject=Tip", mail.getDataString());
        // an intent link opens its target once
        EntryDetailFragment.handleUrlOverride(fragment, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end");
        assertEquals("zxing://scan/", AppRunner.nextStartedActivity().getDataString());
        // Null here shows the intent link started exactly one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a tapped link on the override list is consumed; any other opens
        EntryDetailFragment.handleUrlOverride(fragment, "http://127.0.0.1/skip/page.html");
        EntryDetailFragment.handleUrlOverride(fragment, "http://127.0.0.1/other/page.html");
        // The skip link started nothing, so the next started activity belongs to the other link;
        // target reads either a data URI or a url extra.
        assertEquals("http://127.0.0.1/other/page.html", target(AppRunner.nextStartedActivity()));
    }

    @Test
    public void periodicSyncStoresAndNotifiesEachFeedsNewEntries() throws Exception {
        home();
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Launching the app scheduled exactly one periodic sync under this unique name.
        List<WorkInfo> scheduled = work.getWorkInfosForUniqueWork("periodic_refresh_work_name").get();
        assertEquals(1, scheduled.size());
        // WorkManager tags each request with its worker's class name, which identifies the
        // scheduled worker.
        assertTrue(scheduled.get(0).getTags().contains(FeedPeriodicSyncWorker.class.getName()));
        // Daily Courier's newest entry is new again, and one past its count is still stored
        FeedEntry newest = newestDailyEntry();
        db(() -> {
            // Deleting the newest entry by link makes the periodic sync see it as new again.
            dao().deleteByLinks(Collections.singletonList(newest.link));
            return null;
        });
        storeEntryPastTheCount(newest);
        // WorkManager holds the periodic work back here (its network constraint is not tracked),
        // so the worker runs directly, with the app's context
        Context context = RuntimeEnvironment.getApplication();
        // Parameters with a random id, empty input and no tags; the worker is run directly, not
        // through WorkManager.
        FeedPeriodicSyncWorker worker = new FeedPeriodicSyncWorker(context, new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, Collections.emptyList(), null, 0, null, null, null, null, null));
        // doWork runs on the db thread because it reads and writes through Room.
        assertEquals(ListenableWorker.Result.success(), db(worker::doWork));
        // The past-count copy is dropped and the newest entry stored again, leaving 6 for feed 1.
        assertEquals(6, db(() -> dao().getIdsByFeed(1)).size());
        // the home tab syncs only News; Tech Notes (feed 3) comes from the periodic sync
        assertEquals(6, db(() -> dao().getIdsByFeed(3)).size());
        // one notice for each feed with new entries, each with its newest entry
        ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two notices: feeds 1 and 3 each gained new entries.
        assertEquals(2, notices.size());
        // getNotification looks a notice up by id, so these lines expect each notice under its
        // feed's id with that feed's newest title as text.
        assertEquals(FIRST, notices.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tech Notes: the summit story 1", notices.getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }
}
