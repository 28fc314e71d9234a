/*
 * Robolectric tests for the mub module: its tabbed section, grid paging, list tab, menu screens,
 * search and related posts, with each opened post checked through the next started intent. setUp
 * launches the main activity before every test. openMub and page then poll the fragment managers
 * until the module's tabs and the wanted page exist with views, since the section is built after
 * the drawer selection returns. row forces a measure and layout at a fixed 1080 by 1920 size, so a
 * RecyclerView binds a view holder for the wanted position. Titles such as Live Cedar 1 are the
 * module's test posts.
 */
package com.soldenix.mub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenix.AppRunner;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;


import com.soldenix.app.db.AppDatabase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import app.base.EmptyTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.mub.ui.MubGridFragment;
import app.mub.ui.MubTabsFragment;
import app.mub.ui.RelatedPostsFragment;
import app.mub.ui.VideoListFragment;
import mub.MubResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class MubTest {

    private MyMainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRunner.setUp();
        // Each test starts from a freshly launched main activity with nothing selected yet.
        activity = AppRunner.launch();
    }

    private MubTabsFragment openMub() {
        activity.selectNavigationItem(R.id.navigation_mub);
        // A one-slot array lets the polling lambda hand back the fragment it finds.
        MubTabsFragment[] tabs = new MubTabsFragment[1];
        AppRunner.waitUntil("the mub tabs", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Accepted only once its pager has an adapter, so tab pages can be looked up right
                // after.
                if (f instanceof MubTabsFragment && ((MubTabsFragment) f).viewPager.getAdapter() != null) {
                    tabs[0] = (MubTabsFragment) f;
                }
            }
            return tabs[0] != null;
        });
        return tabs[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(MubTabsFragment tabs, Class<T> type) {
        Object[] page = new Object[1];
        AppRunner.waitUntil("a " + type.getSimpleName(), () -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // Accepted only once it has a view, so callers can read its widgets at once. If
                // several match, the last one listed wins.
                if (type.isInstance(f) && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return (T) page[0];
    }

    private static View row(RecyclerView list, int position) {
        AppRunner.waitUntil("row " + position, () -> {
            list.scrollToPosition(position);
            // A RecyclerView binds view holders only during layout, so each poll scrolls and then
            // measures and lays out at a fixed screen size.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsPostsLoadsMoreAndOpensVideo() throws Exception {
        MubTabsFragment tabs = openMub();
        // The test data gives the module three category tabs.
        assertEquals(3, tabs.tabLayout.getTabCount());
        MubGridFragment grid = page(tabs, MubGridFragment.class);
        AppRunner.waitUntil("the first page", () -> AppRunner.texts(grid.getView()).contains("Live Cedar 1"));
        // "For You" holds all 24 posts: the second page comes with load more
        row(grid.gridView, 14);
        // Reaching row 14 triggers load-more, which grows the adapter from the first page to all
        // 24 posts.
        AppRunner.waitUntil("the next page", () -> grid.adapter.getItemCount() == 24);
        assertTrue(AppRunner.texts(row(grid.gridView, 23)).contains("Live Coral 24"));

        row(grid.gridView, 0).performClick();
        Intent intent = AppRunner.nextStartedActivity();
        // Post 1 opens the player screen and post 3, at row 2, the YouTube screen, so the detail
        // class depends on the post.
        assertEquals(MubPostDetailExoActivity.class.getName(), intent.getComponent().getClassName());
        Bundle post = intent.getBundleExtra("i_bundle");
        assertEquals("Live Cedar 1", post.getString("title"));

        row(grid.gridView, 2).performClick();
        assertEquals(MubPostDetailYoutubeActivity.class.getName(),
                AppRunner.nextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the tasks already handed to a single-thread executor have run. */
    private static void drain(Executor executor) {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        AppRunner.waitUntil("the background tasks", () -> done.getCount() == 0);
    }

    @Test
    public void emptyModuleShowsPlaceholder() throws Exception {
        AppDatabase database = ((MyApplication) activity.getApplication()).getRepository().database;
        Executor executor = ((MyApplication) activity.getApplication()).getRepository().executor;
        // Deleting every category on the repository's own executor and then draining it makes sure
        // the section opens with none.
        executor.execute(() -> database.mubCategoryDao().deleteAll());
        drain(executor);
        MubTabsFragment tabs = openMub();
        page(tabs, EmptyTabFragment.class);
        // With no categories the tab strip is hidden, and the placeholder page stands in.
        assertEquals(View.GONE, tabs.tabLayout.getVisibility());
    }

    private static Intent opensCedar(View row) {
        row.performClick();
        Intent intent = AppRunner.nextStartedActivity();
        assertEquals(MubPostDetailExoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Live Cedar 1", intent.getBundleExtra("i_bundle").getString("title"));
        return intent;
    }

    @Test
    public void listTabShowsItsCategory() throws Exception {
        MubTabsFragment tabs = openMub();
        tabs.viewPager.setCurrentItem(1, false);
        VideoListFragment live = page(tabs, VideoListFragment.class);
        AppRunner.waitUntil("the live posts", () -> AppRunner.texts(live.recyclerView).contains("Live Delta 3"));
        // The list tab shows only its own category, so post 2 from another category is absent.
        assertFalse(AppRunner.texts(live.recyclerView).contains("Live Falcon 2"));
        // a tap whose row is gone (a stale position, as after a refresh) opens nothing
        live.onLoadItem(live.postAdapter.getItemCount(), true);
        // Row 0 still opens post 1 after the stale tap.
        opensCedar(row(live.recyclerView, 0));
    }

    /** Opens the screen that a menu item of the mub section starts and waits for a text in its list. */
    private RecyclerView menu(int itemId, String text) throws Exception {
        // Clicks the option item on the activity, whose handler starts the matching screen.
        // AppRunner.open then builds that screen.
        shadowOf(activity).clickMenuItem(itemId);
        AppCompatActivity screen = AppRunner.open(AppRunner.nextStartedActivity());
        if (itemId == R.id.action_search) {
            MubResultsFragment results = (MubResultsFragment) screen.getSupportFragmentManager().getFragments().get(0);
            AppRunner.waitUntil("the search field", () -> results.searchView != null);
            // The query is the second word of the expected title, for example Willow from Live
            // Willow 11. A one-word text would throw ArrayIndexOutOfBoundsException here.
            results.searchView.setQuery(text.split(" ")[1], true);
        }
        // Search results and the other lists use different list ids.
        RecyclerView list = screen.findViewById(itemId == R.id.action_search ? R.id.rvSearchList : R.id.rvMubList);
        AppRunner.waitUntil(text, () -> AppRunner.texts(list).contains(text));
        return list;
    }

    @Test
    public void recentSavedAndSearchShowTheirRows() throws Exception {
        MubGridFragment grid = page(openMub(), MubGridFragment.class);
        AppRunner.waitUntil("the first page", () -> AppRunner.texts(grid.getView()).contains("Live Cedar 1"));
        MubPostDetailExoActivity detail = AppRunner.open(opensCedar(row(grid.gridView, 0)));
        // Marks Cedar 1 as a favorite so the saved list has it. Opening its detail also makes it
        // the recently watched row checked below.
        detail.favoriteButton.performClick();
        menu(R.id.action_favorite, "Live Cedar 1");
        // A search for Willow shows Willow 11 and leaves Cedar 1 out.
        assertFalse(AppRunner.texts(menu(R.id.action_search, "Live Willow 11")).contains("Live Cedar 1"));
        opensCedar(row(menu(R.id.action_recent_watched, "Live Cedar 1"), 0));
    }

    @Test
    public void relatedYoutubeVideoOpensWithoutHostListener() throws Exception {
        MubGridFragment grid = page(openMub(), MubGridFragment.class);
        AppRunner.waitUntil("the first page", () -> AppRunner.texts(grid.getView()).contains("Live Cedar 1"));
        row(grid.gridView, 2).performClick();
        // the related list on a screen that does not take related posts itself
        RelatedPostsFragment related = new RelatedPostsFragment();
        // Its arguments are the detail bundle of post 3, the post whose related list is shown.
        related.setArguments(AppRunner.nextStartedActivity().getBundleExtra("i_bundle"));
        // commitNow attaches the fragment synchronously, so its adapter exists for the poll below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, related).commitNow();
        int[] willow = {-1};
        AppRunner.waitUntil("Live Willow 11", () -> {
            for (int i = 0; i < related.adapter.getItemCount(); i++) {
                // Willow 11 is searched for by title rather than assumed at a fixed row.
                if ("Live Willow 11".equals(related.adapter.differ.getItem(i).title)) willow[0] = i;
            }
            return willow[0] >= 0;
        });
        row(related.relatedList, willow[0]).performClick();
        // Even with no host to take the related post, the tap still starts the YouTube detail
        // screen.
        assertEquals(MubPostDetailYoutubeActivity.class.getName(),
                AppRunner.nextStartedActivity().getComponent().getClassName());
    }
}
