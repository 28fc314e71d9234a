/*
 * Robolectric tests for the video section: its tabs and paging, a row opening the screen of its
 * format, the saved, recent and search lists, and taps held back while an interstitial ad is
 * pending. setUp turns the section on in the default shared preferences before launch, selects it,
 * and waits until its tabs fragment and pager adapter exist. tab() switches the pager and waits
 * until the page's list holds an exact row count with at least one child laid out, and menu()
 * clicks a main screen menu item and opens the activity it started. Other checks wait on
 * WorkManager work states and started intents.
 */
package com.soldenix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.soldenix.AppRunner;
import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostListSavedActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostListSearchActivity;
import com.soldenix.app.ui.activities.youtube.YoutubeFullscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.UUID;

import app.relatedposts.SearchVideoFragment;
import app.relatedposts.VideoTabsFragment;

/** The video section: its tabs and their paging, a post's screens, the saved, recent and search lists. */
@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    /**
     * The launched main screen for the current test.
     */
    private MyMainActivity activity;
    /**
     * Assigned inside the setUp poll once the section's fragment is found; tab() relies on it
     * being set.
     */
    private VideoTabsFragment tabs;

    @Before
    public void setUp() throws Exception {
        AppRunner.setUp();
        // commit() writes synchronously, so the section is already enabled when the app launches
        // and reads its settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_video_module", true).commit();
        activity = AppRunner.launch();
        activity.selectNavigationItem(R.id.navigation_video);
        // The poll also waits for the pager and its adapter, since the fragment can be found
        // before its view is built.
        AppRunner.waitUntil("the video tabs", () -> (tabs = (VideoTabsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("frag" + R.id.navigation_video)) != null && tabs.viewPager != null
                && tabs.viewPager.getAdapter() != null);
    }

    /** Shows the tab at a position and waits until its list holds that many rows. */
    private RecyclerView tab(int position, int rows) {
        // Passing false switches pages without a smooth scroll.
        tabs.viewPager.setCurrentItem(position, false);
        RecyclerView[] list = new RecyclerView[1];
        AppRunner.waitUntil(rows + " rows in tab " + position, () -> {
            // The page fragment is found by the tag "f" plus the position, which only matches
            // while the pager's item ids equal positions.
            Fragment page = tabs.getChildFragmentManager().findFragmentByTag("f" + position);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.video_list);
            // An exact row count is required, so a page that has not finished loading, or has
            // loaded more than expected, keeps the wait going.
            return list[0] != null && list[0].getAdapter().getItemCount() == rows && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static String next() {
        // Returns the class name of the next activity asked to start.
        return AppRunner.nextStartedActivity().getComponent().getClassName();
    }

    /** Opens the screen that a menu item of the video section starts. */
    private <T extends AppCompatActivity> T menu(int itemId) throws Exception {
        // Clicks the item on the activity's options menu through its Robolectric shadow, then
        // starts the intent it produced.
        shadowOf(activity).clickMenuItem(itemId);
        return AppRunner.open(AppRunner.nextStartedActivity());
    }

    private static void shows(AppCompatActivity screen, String text) {
        // Only texts inside the screen's rvVideoList are searched, so a toolbar title does not
        // count.
        AppRunner.waitUntil(text, () -> AppRunner.texts(screen.findViewById(R.id.rvVideoList)).contains(text));
    }

    @Test
    public void postTabsListTheirLabelAndLoadMoreAddsTheNextPage() throws Exception {
        // Tab 0 lists only the posts with its label: 11 rows, without "Clips Ember 2".
        RecyclerView clips = tab(0, 11);
        assertTrue(AppRunner.texts(clips).contains("Clips Granite 1"));
        assertFalse(AppRunner.texts(clips).contains("Clips Ember 2"));
        // Tab 5's first page holds 15 rows; scrolling to the last one loads the 16th, and
        // scrolling to it shows the last post.
        RecyclerView latest = tab(5, 15);
        latest.scrollToPosition(14);
        tab(5, 16);
        latest.scrollToPosition(15);
        AppRunner.waitUntil("the last post", () -> AppRunner.texts(latest).contains("Clips River 16"));
        // past the last page: a load more adds nothing
        WorkManager workManager = WorkManager.getInstance(activity);
        AppRunner.waitUntil("the load more", () -> {
            try {
                // allMatch on an empty list is true, so this also passes when no work with that
                // tag was queued.
                return workManager.getWorkInfosByTag("load_more_work6").get().stream().allMatch(work -> work.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the load more work has finished, the row count is still 16.
        assertEquals(16, tab(5, 16).getAdapter().getItemCount());
    }

    @Test
    public void youtubeListsPageByTokenAndPlayARow() {
        // Tab 2 pages by token and holds 12 rows; showing tab 4 with 8 rows checks a second list
        // of that kind.
        RecyclerView channel = tab(2, 12);
        assertTrue(AppRunner.texts(channel).contains("Travel video: orbit (1)"));
        tab(4, 8);
        // The channel list reference is kept from before the switch, and clicking its first row
        // starts the fullscreen player.
        channel.getChildAt(0).performClick();
        Intent play = AppRunner.nextStartedActivity();
        assertEquals(YoutubeFullscreenActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the row's video id in the "video_id" extra.
        assertEquals("sdxVideo001", play.getStringExtra("video_id"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void rowOpensTheDetailScreenOfItsFormat() throws Exception {
        RecyclerView clips = tab(0, 11);
        // The first three rows of tab 0 each start a different screen: Exo, YouTube, then article.
        clips.getChildAt(0).performClick();
        Intent exo = AppRunner.nextStartedActivity();
        assertEquals(VideoPostDetailExoActivity.class.getName(), exo.getComponent().getClassName());
        clips.getChildAt(1).performClick();
        assertEquals(VideoPostDetailYoutubeActivity.class.getName(), next());
        clips.getChildAt(2).performClick();
        assertEquals(PostDetailActivity.class.getName(), next());
        VideoPostDetailExoActivity detail = AppRunner.open(exo);
        View screen = detail.findViewById(R.id.content_frame);
        // The first text on the screen starts with the post title, and the related list includes
        // another post.
        AppRunner.waitUntil("the title", () -> AppRunner.texts(screen).get(0).startsWith("Clips Granite 1"));
        AppRunner.waitUntil("a related post", () -> AppRunner.texts(screen).contains("Clips Glacier 3"));
    }

    @Test
    public void savedRecentAndSearchListTheirPosts() throws Exception {
        tab(0, 11).getChildAt(0).performClick();
        VideoPostDetailExoActivity detail = AppRunner.open(AppRunner.nextStartedActivity());
        // Tapping the favourite button saves the post; the wait checks the button's drawable by
        // its resource id until it shows the saved icon.
        detail.favoriteButton.performClick();
        AppRunner.waitUntil("the saved icon", () -> shadowOf(detail.favoriteButton.getDrawable())
                .getCreatedFromResId() == R.drawable.ic_favorite_24dp);
        shows(menu(R.id.action_favorite), "Clips Granite 1");
        shows(menu(R.id.action_recent_watched), "Clips Granite 1");
        VideoPostListSearchActivity search = menu(R.id.action_search);
        // The search screen's first fragment is the results fragment; its search field is set up
        // later, hence the wait.
        SearchVideoFragment results = (SearchVideoFragment) search.getSupportFragmentManager().getFragments().get(0);
        AppRunner.waitUntil("the search field", () -> results.searchView != null);
        // A query with no result shows the not found view, and a later match hides it again.
        results.searchView.setQuery("Nomatch", true);
        AppRunner.waitUntil("not found", () -> results.notFoundView.getVisibility() == View.VISIBLE);
        results.searchView.setQuery("Willow", true);
        shows(search, "Clips Willow 6");
        assertEquals(View.GONE, results.notFoundView.getVisibility());
        // The menu prepared again keeps the search that runs, and its results.
        UUID searched = WorkManager.getInstance(search).getWorkInfosForUniqueWork("name_post_search_refresh_work").get().get(0).getId();
        search.invalidateOptionsMenu();
        // The condition is always true; the call is made for what waitUntil does around the check,
        // not for the check itself.
        AppRunner.waitUntil("the menu", () -> true);
        // The same work id means preparing the menu again did not enqueue a new search.
        assertEquals(searched, WorkManager.getInstance(search).getWorkInfosForUniqueWork("name_post_search_refresh_work").get().get(0).getId());
        shows(search, "Clips Willow 6");
    }

    @Test
    public void aPostOrMenuItemWaitsForTheInterstitial() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With an ad set on admobInterstitial, a tap is held back until the ad's full screen
        // callbacks report that it was dismissed.
        InterstitialAd ad = new InterstitialAd();
        activity.admobInterstitial = ad;
        tab(0, 11).getChildAt(0).performClick();
        AppRunner.waitUntil("the main looper", () -> true);
        // Nothing has started while the ad is pending.
        assertNull(app.getNextStartedActivity());
        // The callbacks are invoked by hand to act out the ad being shown and then dismissed,
        // after which the held tap starts its screen.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(VideoPostDetailExoActivity.class.getName(), next());
        // The ad is set again so that the menu tap also finds an ad pending.
        activity.admobInterstitial = ad;
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        AppRunner.waitUntil("the main looper", () -> true);
        assertNull(app.getNextStartedActivity());
        // Only the dismissal is reported this time, with no shown call, and the held menu item
        // still opens its screen.
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(VideoPostListSavedActivity.class.getName(), next());
    }
}
