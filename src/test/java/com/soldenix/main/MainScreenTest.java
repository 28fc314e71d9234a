/*
 * Robolectric tests that drive the main screen through its drawer, toolbar menu, Back key,
 * settings screen, link handler and launch paths. They check the fragment shown, the action-bar
 * title, the preferences written and the next activity started. Each test calls AppRunner.setUp
 * first. The tap, section, title and waitForText helpers all read the single activity field, so
 * they are valid only after launch. Waits poll through AppRunner.waitUntil, because syncs,
 * fragment swaps and recreations finish on later looper turns rather than within the call that
 * starts them.
 */
package com.soldenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soldenix.AppRunner;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.StartActivity;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.ui.activities.DeepLinkActivity;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.MyWebViewActivity;
import com.soldenix.app.ui.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import app.base.FeedTabFragment;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntryTabsFragment;
import app.model.FeedEntry;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by launch. Every helper below dereferences it, so calling one before launch throws a
     * NullPointerException.
     */
    private MyMainActivity activity;
    /**
     * The test application's default preferences are the same store the app writes, as the theme
     * and layout checks show. Tests seed module switches and rater counters here and read back
     * what the app saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        AppRunner.setUp();
    }

    private void launch() throws Exception {
        activity = AppRunner.launch();
    }

    private Menu drawerMenu() {
        // Items on this menu run the same handler as a user tap. Their visibility follows which
        // module preferences are switched on.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void tap(int itemId) {
        drawerMenu().performIdentifierAction(itemId, 0);
        // The condition is already true, so this call only makes one pass through
        // AppRunner.waitUntil before callers look at section().
        AppRunner.waitUntil("the section", () -> true);
    }

    private Fragment section() {
        // The drawer items swap the fragment in the content frame, so this tells which section is
        // showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private void waitForText(String text) {
        // Collects the text of every view under the activity's window, so a match is found in
        // whichever fragment or toolbar holds it.
        AppRunner.waitUntil(text, () -> AppRunner.texts(activity.getWindow().getDecorView()).contains(text));
    }

    private static String started() {
        // Class name of the next intent the app started. It throws a NullPointerException if
        // nothing was started.
        return AppRunner.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensHomeWithDrawerAndSyncedEntries() throws Exception {
        launch();
        assertTrue(section() instanceof EntryTabsFragment);
        assertEquals("Soldenix", title());
        // The video item stays hidden while its module preference is off.
        assertFalse(drawerMenu().findItem(R.id.navigation_video).isVisible());
        // the first open syncs the home tab's category, and its entries show
        waitForText("Daily Courier: the harbour story 1");
        // The sync also stores a per-category flag, here for category 1.
        AppRunner.waitUntil("the refreshed flag", () -> prefs.getBoolean("is_category_refreshed_1", false));
    }

    @Test
    public void drawerItemsShowTheirSections() throws Exception {
        launch();
        tap(R.id.navigation_bookmarks);
        assertTrue(section() instanceof FeedTabFragment);
        assertEquals("Bookmarks", title());

        // commit rather than apply, so the switches are stored before the next tap reads them.
        prefs.edit().putBoolean("enable_video_module", true).putBoolean("enable_mub_module", true)
                .putBoolean("enable_muv_module", true).commit();
        tap(R.id.navigation_video);
        waitForText("Clips");
        tap(R.id.navigation_mub);
        waitForText("Live");
        tap(R.id.navigation_muv);
        waitForText("Drama");
        // The title is checked only after the movies section's content shows, so it is the title
        // that section set.
        assertEquals("Movies", title());
    }

    @Test
    public void rateShareAndTheme() throws Exception {
        launch();
        tap(R.id.navigation_rate_app);
        Intent rate = AppRunner.nextStartedActivity();
        // The rate item starts a view intent on the store's market scheme for the app's package.
        assertEquals("market://details?id=com.soldenix", rate.getDataString());

        tap(R.id.navigation_share_app);
        Intent chooser = AppRunner.nextStartedActivity();
        // Share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT. The
        // store link inside its text is URL-encoded, hence the escaped form below.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.soldenix"));

        tap(R.id.navigation_theme);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("theme");
        // The theme dialog's grid is the first child of its custom frame. Clicking position 1
        // picks the entry stored as DARK, as the check below shows.
        GridView grid = (GridView) ((ViewGroup) dialog.getDialog().findViewById(R.id.custom)).getChildAt(0);
        grid.performItemClick(null, 1, 1);
        // A theme change recreates the activity, so the old instance being destroyed marks the
        // change as applied.
        AppRunner.waitUntil("the screen rebuilt in its new theme", () -> activity.isDestroyed());
        assertEquals("DARK", prefs.getString("theme_app", ""));
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenRatesOnceThenExits() throws Exception {
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        tap(R.id.navigation_bookmarks);
        // Opened without animation, so the drawer is fully open before Back.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // the host draws no frames: one frame's scroll step after the slide's time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        AppRunner.waitUntil("the drawer to close", () -> !drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer and left the section untouched.
        assertTrue(section() instanceof FeedTabFragment);

        activity.onBackPressed();
        // From any section other than home, Back returns to home instead of exiting.
        AppRunner.waitUntil("home", () -> section() instanceof EntryTabsFragment);

        // the rater asks once the launches and days are reached; Rate opens the store
        prefs.edit().putLong("app_rater_launch_count", 4)
                .putLong("app_rater_date_first_launch", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit();
        // The seeded count is 4, and this first Back at home counts launch 5, which meets the
        // launch threshold. Four days already pass the three-day one, so the rater shows now.
        activity.onBackPressed();
        AlertDialog rater = (AlertDialog) ShadowDialog.getLatestDialog();
        rater.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.soldenix", AppRunner.nextStartedActivity().getDataString());
        // Answering the rater consumes this Back, so the activity stays open.
        assertFalse(activity.isFinishing());

        // three seconds later Back at home waits for a second Back, and the rater never shows again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        // The latest dialog is still the same object, so no second rater dialog was created.
        assertEquals(rater, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second Back in a row at home finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void raterShowsOnceTheLaunchesAndDaysAreReached() throws Exception {
        // Only the first-launch date is seeded, four days back. The days threshold is already met,
        // so the launch count alone decides when the dialog appears.
        prefs.edit().putLong("app_rater_date_first_launch", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit();
        // the shipped thresholds, 5 launches and 3 days: each start counts one launch at its first Back at home
        for (int launches = 1; launches <= 5; launches++) {
            // Checked before each launch, so the Backs of starts one to four must show nothing.
            // After the loop, the fifth start's Back has shown the dialog.
            assertNull(ShadowDialog.getLatestDialog());
            launch();
            activity.onBackPressed();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startInitialisesMoPubWhoseBannerFailsWithNoFill() throws Exception {
        // the content server's remote settings name MoPub for the bottom banner
        launch();
        // The banner object exists once start has set up the ad library named by the remote
        // settings.
        assertNotNull(activity.mopubBottomBanner);
        ViewGroup slot = activity.findViewById(R.id.bannerLayoutBottom);
        // With no ad filled, the failure handler hides the bottom slot entirely, with GONE rather
        // than INVISIBLE.
        AppRunner.waitUntil("the banner's failure", () -> slot.getVisibility() == View.GONE);
    }

    @Test
    public void toolbarTapScrollsTheListToTheTop() throws Exception {
        launch();
        waitForText("Daily Courier: the harbour story 1");
        RecyclerView list = activity.findViewById(R.id.entry_list);
        // entries keep arriving while the category syncs: scroll again as they come
        AppRunner.waitUntil("the list scrolled", () -> {
            // Scrolls to the current last row on every poll, since the count grows between polls.
            // A first visible position above 0 proves the list really moved.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return first(list) > 0;
        });
        // A click on the toolbar is what scrolls the entry list back to position 0.
        activity.findViewById(R.id.toolbar).performClick();
        AppRunner.waitUntil("the list at the top", () -> first(list) == 0);
    }

    private static int first(RecyclerView list) {
        // Assumes the entry list uses a LinearLayoutManager. Any other manager throws a
        // ClassCastException here.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void menuSearchAndLayoutToggle() throws Exception {
        launch();
        tap(R.id.navigation_bookmarks);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_entry_search, 0);
        // The search action starts a separate activity rather than swapping a fragment.
        assertTrue(started().endsWith("EntrySearchActivity"));
        menu.performIdentifierAction(R.id.action_toggle_layout, 0);
        // The toggle stores its choice at once.
        assertEquals("layout_type_grid", prefs.getString("entry_layout_type", ""));
        // The bookmarks section rebuilds its child as a grid fragment, which can land a looper
        // turn later, hence the wait.
        AppRunner.waitUntil("the bookmarks as a grid", () -> section() instanceof FeedTabFragment
                && section().getChildFragmentManager().getFragments().get(0) instanceof EntryGridFragment);
    }

    @Test
    public void settingsSwitchAModuleOnAndShowTheTitlesState() throws Exception {
        launch();
        tap(R.id.navigation_settings);
        // The settings item only starts an intent, so the test builds that activity itself from
        // the started class name.
        SettingsActivity settings = AppRunner.open(new Intent().setClassName(activity, started()));
        ListView list = settings.findViewById(android.R.id.list);
        // Waits until the preference rows are bound, using a title known to be among them.
        AppRunner.waitUntil("the settings", () -> AppRunner.texts(list).contains("Theme"));
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by preference key, so the test does not depend on the order of the
            // settings list.
            if ("enable_mub_module".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(prefs.getBoolean("enable_mub_module", false));
        // Turning the module on shows its drawer item in the still-running main activity.
        assertTrue(drawerMenu().findItem(R.id.navigation_mub).isVisible());
        // the movie titles show by the remote default, and their switch says so
        SwitchPreference titles = (SwitchPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container)).findPreference("is_show_muv_title");
        assertTrue(titles.isChecked());
    }

    private static Intent follow(String link) {
        // The link activity resolves the link during setup and starts another screen, which is
        // read back as the next started intent.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return AppRunner.nextStartedActivity();
    }

    @Test
    public void linksOpenTheStoredPostTheEntryTheVideoOrTheBrowser() throws Exception {
        // Rows go straight into the app's database, so the link handler can find them by id or by
        // link.
        AppDatabase db = ((MyApplication) RuntimeEnvironment.getApplication()).getRepository().database;
        MubPost post = new MubPost();
        post.postId = "p42";
        post.title = "The harbour at night";
        post.format = "standard";
        MuvPost movie = new MuvPost();
        movie.postId = "m7";
        movie.videoUrl = "https://www.youtube.com/watch?v=abcdEFGhij0";
        FeedEntry entry = new FeedEntry();
        entry.title = "Morning market";
        entry.link = "http://news.example/market";
        // get() blocks until all three inserts are done, so the links below find the rows.
        CompletableFuture.runAsync(() -> {
            db.mubPostDao().insertAll(Collections.singletonList(post));
            db.muvPostDao().insertAll(Collections.singletonList(movie));
            db.entryDao().insertEntries(Collections.singletonList(entry));
        }).get();

        // xpId=p42 selects the stored post, and its title reaches the detail screen's bundle.
        Intent toPost = follow("soldenix://https://blog.example/harbour.html&xpId=p42");
        assertTrue(toPost.getComponent().getClassName().endsWith("modules.PostDetailActivity"));
        assertEquals("The harbour at night", toPost.getBundleExtra("i_bundle").getString("title"));

        // entries are stored under the feed's http:// link
        Intent toEntry = follow("soldenix://https://news.example/market");
        // Matched even though the link says https and the stored entry says http.
        assertTrue(toEntry.getComponent().getClassName().endsWith("EntryDetailActivity"));
        assertEquals("Morning market", toEntry.getBundleExtra("i_bundle").getString("title"));

        // with the movies module off, a movie's link plays its video
        Intent toVideo = follow("soldenix://https://movies.example/lights&xpId=m7");
        // The video id passed on is the v parameter of the stored movie's video URL.
        assertEquals("abcdEFGhij0", toVideo.getStringExtra("video_id"));

        Intent toBrowser = follow("soldenix://https://news.example/unknown");
        assertEquals("https://news.example/unknown", toBrowser.getDataString());
    }

    @Test
    public void startWithLaunchUrlOpensItInsteadOfTheMainScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).putExtra("launchURL", "https://news.example/promo");
        // launchURL in the launcher intent makes the start screen open that address and finish
        // instead of showing the main screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        assertEquals("https://news.example/promo", AppRunner.nextStartedActivity().getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void webScreenShowsItsPageAndBanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
                .putExtra("url", "https://news.example/page.html");
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        // Robolectric's WebView shadow records the last URL passed to it, so no page is fetched.
        assertEquals("https://news.example/page.html", shadowOf(web.webView).getLastLoadedUrl());
        // the shipped settings name AdMob for its bottom banner
        assertNotNull(web.bottomAdmobBanner);
    }
}
