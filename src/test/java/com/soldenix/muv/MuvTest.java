/*
 * Robolectric UI tests for the movies section of the main screen, driving its tab fragments,
 * poster grids, toolbar menu and detail screens as a user would. Each test starts from setUp,
 * which launches the app through AppRunner and selects the section, and tabs() and menu() both
 * read the resulting activity field. grid() polls until a resumed tab page has items and a
 * laid-out first row. row() forces a RecyclerView to build the view for one position so it can be
 * clicked, and openedScreen() reads which activity a click started. Checks on background work wait
 * through AppRunner.waitUntil or drain(), so assertions only run once the polled condition holds.
 */
package com.soldenix.muv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.internal.SafeIterableMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MediatorLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.AppRunner;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostListSearchActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.muv.MuvPostListFragment;
import app.muv.MuvTabsFragment;
import app.muv.RelatedPostsFragment;
import muv.MuvResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class MuvTest {

    /**
     * The main screen launched for the current test, replaced in setUp before every test.
     */
    private MyMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The order matters: the environment is set up before launch, and the section is selected
        // after launch, because tabs() can only find the section's fragment once its navigation
        // item has been chosen.
        AppRunner.setUp();
        activity = AppRunner.launch();
        activity.selectNavigationItem(R.id.navigation_muv);
    }

    private MuvTabsFragment tabs() {
        // The section's fragment is found by the tag "frag" plus the navigation item id, so this
        // returns null until that item has been selected and the fragment added.
        return (MuvTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_muv);
    }

    /** The tab on screen once its first posters show. */
    private MuvPostListFragment grid() {
        // A one-element array lets the lambda hand its result out, since locals captured by a
        // lambda must be effectively final.
        MuvPostListFragment[] grid = new MuvPostListFragment[1];
        AppRunner.waitUntil("the posters", () -> {
            MuvTabsFragment tabs = tabs();
            // A missing tabs fragment is read as an empty list, so the poll returns false instead
            // of throwing; if several pages match, the last one in the list is kept.
            for (Fragment f : tabs == null ? java.util.List.<Fragment>of() : tabs.getChildFragmentManager().getFragments()) {
                if (f instanceof MuvPostListFragment && f.isResumed() && f.getView() != null
                        && ((MuvPostListFragment) f).adapter.getItemCount() > 0) {
                    grid[0] = (MuvPostListFragment) f;
                }
            }
            // A laid-out first row is required as well as adapter items, so callers can click row
            // 0 at once without their own wait.
            return grid[0] != null && row(grid[0].resultsGrid, 0) != null;
        });
        return grid[0];
    }

    /**
     * RecyclerView only creates views near the visible area, so the list is scrolled to the
     * position and then measured and laid out at a fixed 1080 by 1920 pixels; the result is null
     * when no holder exists for that position, for example past the item count.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String openedScreen(View row) {
        row.performClick();
        // Returns the class name of the activity that the row's click asked to start.
        return AppRunner.nextStartedActivity().getComponent().getClassName();
    }

    /** Taps a toolbar menu item as a user does. */
    private void menu(int itemId) {
        // The item is dispatched through the toolbar's own Menu, so the same handler path as a
        // real tap runs; the 0 passes no flags.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * The type parameter is erased, so a caller whose variable names the wrong activity class gets
     * a ClassCastException at the assignment, not here.
     */
    private <T extends Activity> T openFromMenu(int itemId) throws Exception {
        menu(itemId);
        return AppRunner.open(AppRunner.nextStartedActivity());
    }

    private static void waitForText(Activity screen, String text) {
        // The texts are read from the whole decor view, so a match anywhere on the screen counts,
        // toolbar included.
        AppRunner.waitUntil(text, () -> AppRunner.texts(screen.getWindow().getDecorView()).contains(text));
    }

    /**
     * A latch countdown is queued behind everything already submitted; on an executor that runs
     * tasks one at a time in submission order, its completion means the earlier tasks have
     * finished too.
     */
    private static void drain(Executor executor) {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        AppRunner.waitUntil("the background tasks", () -> done.getCount() == 0);
    }

    @Test
    public void tabsListPostersAndOpenTheirScreen() {
        MuvPostListFragment grid = grid();
        // The section shows three tabs, with the category at index 1 labelled Drama.
        assertEquals(3, tabs().tabLayout.getTabCount());
        assertEquals("Drama", tabs().tabLayout.getTabAt(1).getText());
        assertTrue(AppRunner.texts(grid.resultsGrid).contains("The Orbit Affair"));
        // by format: a stream, an article, a YouTube iframe, a web video
        row(grid.resultsGrid, 0).performClick();
        // Row 0 is a stream, so it starts the Exo screen, and the row passes the post's title
        // inside the "i_bundle" extra.
        Intent exo = AppRunner.nextStartedActivity();
        assertEquals(MuvPostDetailExoActivity.class.getName(), exo.getComponent().getClassName());
        assertEquals("The Orbit Affair", exo.getBundleExtra("i_bundle").getString("title"));
        assertEquals(PostDetailActivity.class.getName(), openedScreen(row(grid.resultsGrid, 4)));
        assertEquals(MuvPostDetailYoutubeActivity.class.getName(), openedScreen(row(grid.resultsGrid, 5)));
        assertEquals(MuvPostDetailWebActivity.class.getName(), openedScreen(row(grid.resultsGrid, 13)));

        // "For You" lists every post, 15 a page; the end of the list brings the rest, and no more
        row(grid.resultsGrid, 14);
        AppRunner.waitUntil("the second page", () -> grid.adapter.getItemCount() == 22);
        assertTrue(AppRunner.texts(row(grid.resultsGrid, 21)).contains("The Willow Caper"));

        // a category tab lists its own posts only
        tabs().viewPager.setCurrentItem(1, false);
        MuvPostListFragment drama = grid();
        // The Drama page is built with module_id 12 in its arguments, and its list holds 9 posts
        // from that category only.
        assertEquals(12, drama.moduleArgs.getInt("module_id"));
        AppRunner.waitUntil("the drama posts", () -> drama.adapter.getItemCount() == 9);
        assertFalse(AppRunner.texts(drama.resultsGrid).contains("The Ember Caper"));
    }

    @Test
    public void titleToggleHidesAndShowsTitles() {
        // This view reference is read only once; the polls below look the title up again on the
        // current row, since toggling may rebind or replace the row's views.
        View title = row(grid().resultsGrid, 0).findViewById(R.id.muvPostTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        menu(R.id.menu_toggle_title);
        AppRunner.waitUntil("hidden titles", () ->
                row(grid().resultsGrid, 0).findViewById(R.id.muvPostTitle).getVisibility() == View.GONE);
        menu(R.id.menu_toggle_title);
        AppRunner.waitUntil("shown titles", () ->
                row(grid().resultsGrid, 0).findViewById(R.id.muvPostTitle).getVisibility() == View.VISIBLE);
    }

    @Test
    public void requestSendsAnEmailToTheContactAddress() {
        // grid() is called here only to wait until the section has loaded before the menu is used.
        grid();
        menu(R.id.menu_request);
        Intent chooser = AppRunner.nextStartedActivity();
        // The started intent is a chooser, which wraps the actual email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Movies"));
    }

    @Test
    public void recentSavedAndSearchShowTheirRows() throws Exception {
        row(grid().resultsGrid, 0).performClick();
        MuvPostDetailExoActivity detail = AppRunner.open(AppRunner.nextStartedActivity());
        detail.favoriteButton.performClick();
        // Saving the favourite runs on background executors, so both the screen's and the
        // repository's are drained before the saved and recent lists are opened.
        drain(detail.taskRunner.executor);
        drain(((MyApplication) activity.getApplication()).getRepository().executor);

        // The post appears in the recent list just from having been opened, and in the favourites
        // list from the tap above.
        waitForText(openFromMenu(R.id.action_recent_watched), "The Orbit Affair");
        waitForText(openFromMenu(R.id.action_favorite), "The Orbit Affair");

        MuvPostListSearchActivity search = openFromMenu(R.id.action_search);
        MuvResultsFragment results = (MuvResultsFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The true argument submits the query, which starts the search rather than only filling
        // the field.
        results.searchView.setQuery("Glacier", true);
        waitForText(search, "The Glacier Run");
        assertEquals(1, results.adapter.getItemCount());
    }

    @Test
    public void relatedYoutubeVideoOpensWithoutHostListener() throws Exception {
        row(grid().resultsGrid, 1).performClick();
        // the related list on a screen that does not take related posts itself
        RelatedPostsFragment related = new RelatedPostsFragment();
        // The arguments reuse the bundle that row 1's click put in the started intent.
        related.setArguments(AppRunner.nextStartedActivity().getBundleExtra("i_bundle"));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, related).commitNow();
        // Holds the adapter position of the wanted title; -1 until the poll finds it.
        int[] river = {-1};
        AppRunner.waitUntil("The River Caper", () -> {
            for (int i = 0; i < related.adapter.getItemCount(); i++) {
                // Every poll rescans the whole adapter, so the position stays right if the list
                // changes between polls; the last match wins.
                if ("The River Caper".equals(related.adapter.differ.getItem(i).title)) river[0] = i;
            }
            return river[0] >= 0;
        });
        assertEquals(MuvPostDetailYoutubeActivity.class.getName(), openedScreen(row(related.relatedList, river[0])));
    }

    @Test
    public void spinnerStopsWhenTheTabComesBack() {
        MuvPostListFragment forYou = grid();
        tabs().viewPager.setCurrentItem(1, false);
        AppRunner.waitUntil("the tab paused", () -> !forYou.isResumed());
        // The main looper is advanced 300 ms while the page is paused, so delayed work runs while
        // the tab is off screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tabs().viewPager.setCurrentItem(0, false);
        AppRunner.waitUntil("the tab back", forYou::isResumed);
        // The refresh spinner must not still be running after the page resumes.
        assertFalse(forYou.swipeRefresh.isRefreshing());
    }

    @Test
    public void viewMadeAgainKeepsOneSourceOfPosts() throws Exception {
        MuvPostListFragment forYou = grid();
        FragmentManager manager = tabs().getChildFragmentManager();
        // Detaching and attaching destroys and recreates the page's view while the fragment
        // instance and its viewModel stay the same.
        manager.beginTransaction().detach(forYou).commitNow();
        manager.beginTransaction().attach(forYou).commitNow();
        // The private sources map of MediatorLiveData is read by reflection; exactly one entry
        // means making the view again did not add a second source to postList.
        Field sources = MediatorLiveData.class.getDeclaredField("mSources");
        sources.setAccessible(true);
        assertEquals(1, ((SafeIterableMap<?, ?>) sources.get(forYou.viewModel.postList)).size());
    }
}
