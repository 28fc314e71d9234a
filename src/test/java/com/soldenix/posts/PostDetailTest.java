/*
 * Robolectric tests for the shared post screens (article, Exo video and YouTube) as they open from
 * rows of the video section, run on a tall screen so more rows are laid out. Static helpers do the
 * plumbing: videoList launches the app and waits for a title to appear, open taps a row and
 * retargets the intent it started with setClass so a chosen screen class starts with the row's own
 * extras, find walks the view tree depth-first, row climbs from a text to its list row, and child
 * polls a fragment's child manager for a dialog whose view exists. finished and isRecent block on
 * WorkManager and on a database query submitted to a single background thread, and throw
 * AssertionError so they can fail a test from inside a polled lambda. Each test launches its own
 * main screen after setUp.
 */
package com.soldenix.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soldenix.AppRunner;
import app.base.ArticleFragment;
import app.base.ShareBottomSheet;
import app.config.AppPrefs;
import app.posts.CompactVideoContextSheet;
import app.posts.PremiumDialogFragment;
import app.posts.RelatedPostsFragment;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.PostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.PostDetailYoutubeActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post screens, opened with the bundles that the video section's rows build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PostDetailTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; every test launches the app itself through videoList or
        // AppRunner.open.
        AppRunner.setUp();
    }

    /** Opens the video section and waits until its list shows the given post. */
    static MyMainActivity videoList(String title) throws Exception {
        // Every call launches a new main screen, so a test that needs several post screens calls
        // this once and reuses the result.
        MyMainActivity main = AppRunner.launch();
        main.selectNavigationItem(R.id.navigation_video);
        View root = main.getWindow().getDecorView();
        // The list loads asynchronously, so the whole decor view is polled until the title is
        // shown.
        AppRunner.waitUntil("the video list", () -> find(root, title) != null);
        return main;
    }

    /** Taps a row of the video list and opens the post screen of the given kind with the bundle that the row built. */
    static <T extends Activity> T open(MyMainActivity main, String title, Class<T> screen) throws Exception {
        row(main.getWindow().getDecorView(), title).performClick();
        // Intent.setClass changes only the target component and keeps the extras, so the chosen
        // screen receives the exact bundle that the tapped row built.
        return AppRunner.open(AppRunner.nextStartedActivity().setClass(main, screen));
    }

    static View find(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text also matches
        // plain text with the same characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order and stops at the first match; null means no
        // TextView on the tree holds exactly that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    static View row(View root, String text) {
        // The text must be shown inside a RecyclerView: if find returns null the loop throws a
        // NullPointerException, and if no RecyclerView is above it the climb reaches the root,
        // whose parent is not a View, and the cast fails.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The fragment under the player: the post's description and its related posts. */
    static Fragment related(FragmentActivity activity, String tag) {
        // Returns null until a fragment with that tag has been added to the activity.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The dialog fragment of the type that the parent shows, once its view exists. */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // A one-element array lets the polled lambda pass out the fragment it found.
        Fragment[] found = new Fragment[1];
        AppRunner.waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, so callers can call requireView
                // right away; if several match, the last in the list is returned.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static boolean finished(Context context, String work) {
        try {
            // get() blocks on the future returned by WorkManager; only the first entry for the
            // unique name is checked.
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(work).get();
            // An empty list means nothing was enqueued under that name yet, so the wait keeps
            // polling instead of passing early.
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, since the polled lambdas cannot
            // throw checked exceptions and the test should fail on them.
            throw new AssertionError(e);
        }
    }

    /**
     * One background thread shared by all tests in this class for the database reads below.
     */
    static final ExecutorService IO = Executors.newSingleThreadExecutor();

    static boolean isRecent(Activity activity, String postId) {
        AppDatabase db = ((MyApplication) activity.getApplication()).getRepository().database;
        try {
            // The query runs on the IO thread and the calling thread blocks for its result; true
            // when any recent post has the given postId.
            return IO.submit(() -> db.recentPostDao().getAll().stream()
                    .anyMatch(post -> postId.equals(post.postId))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitText(View root, String text) {
        // Polls the tree under the given view until a TextView holds exactly this text.
        AppRunner.waitUntil(text, () -> find(root, text) != null);
    }

    @Test
    public void opensPostsByFormatAndTheirRelatedPosts() throws Exception {
        MyMainActivity main = videoList("Clips Marble 4");
        row(main.getWindow().getDecorView(), "Clips Marble 4").performClick();
        Intent intent = AppRunner.nextStartedActivity();
        // An article row starts the generic article screen, whose body is handed to the WebView
        // through loadDataWithBaseURL; the shadow records the last such call.
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        PostDetailActivity article = AppRunner.open(intent);
        WebView web = article.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Clips post 4 about the marble."));
        // The opened article is stored among the recent posts.
        AppRunner.waitUntil("the recent post", () -> isRecent(article, "20010004"));
        // The font size menu reloads the article at the chosen size; a share button shares its subject.
        article.onOptionsItemSelected(new RoboMenuItem(R.id.menu_font_size));
        // Picking the fifth entry of the font size dialog is expected to reload the article with a
        // 24px font.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        AppRunner.waitUntil("the larger font", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size:24px"));
        article.findViewById(R.id.share_whatsapp).performClick();
        // The share button starts a chooser, so the shared intent is read from its EXTRA_INTENT.
        Intent shared = AppRunner.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Clips Marble 4", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        // A plain video plays in the Exo screen: its title, description and related posts (not itself).
        PostDetailExoActivity video = open(main, "Clips Granite 1", PostDetailExoActivity.class);
        View root = video.getWindow().getDecorView();
        // The screen title is the post title, while the related list is checked by waiting for
        // another post in it.
        assertEquals("Clips Granite 1", video.getTitle().toString());
        waitText(root, "Clips Glacier 3");
        assertTrue(AppRunner.texts(root).contains("Clips Granite 1\nClips post 1 about the granite."));
        // No TextView holds exactly this title: the header joins title and description in one
        // text, and the related list leaves out the current post.
        assertNull(find(root, "Clips Granite 1"));
        // Load more past the last page keeps the rows and gives the button back.
        RelatedPostsFragment list = (RelatedPostsFragment) related(video, "wp_post_detail_fragment");
        // The row count is taken before the tap, to prove a load past the last page adds no rows.
        int rows = list.adapter.getItemCount();
        list.loadMoreButton.performClick();
        // The wait goes through the unique work name, then through the button, which is disabled
        // while loading and enabled again afterwards.
        AppRunner.waitUntil("the load more work", () -> finished(video, "related_post_load_more_work"));
        AppRunner.waitUntil("the load more button", () -> list.loadMoreButton.isEnabled());
        assertEquals(rows, list.adapter.getItemCount());
        // A related article opens in its own screen, in place of this one.
        row(root, "Clips Marble 4").performClick();
        // A related article starts the article screen, and the video screen finishes so the new
        // screen takes its place.
        assertEquals(PostDetailActivity.class.getName(), AppRunner.nextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());

        // A YouTube video opens in the YouTube screen; a related YouTube post is played there in place.
        PostDetailYoutubeActivity youtube = open(main, "Clips Glacier 3", PostDetailYoutubeActivity.class);
        View yroot = youtube.getWindow().getDecorView();
        // The YouTube screen shows a text naming the loaded video id, which is checked before and
        // after a related row is tapped.
        assertNotNull(find(yroot, "YouTube video sdxVideo003"));
        waitText(yroot, "Clips Granite 1");
        row(yroot, "Clips Quartz 7").performClick();
        waitText(yroot, "Clips Quartz 7\nClips post 7 about the quartz.");
        assertNotNull(find(yroot, "YouTube video sdxVideo007"));
        // A related YouTube post plays in the same screen, so this one does not finish.
        assertFalse(youtube.isFinishing());
    }

    @Test
    public void contextSheetShareSheetEpgPageAndPremiumDialog() throws Exception {
        // The row's bundle is opened as an Exo screen, and its related list lives in the fragment
        // tagged "wp_post_detail_fragment".
        PostDetailExoActivity video = open(videoList("Clips Granite 1"), "Clips Granite 1", PostDetailExoActivity.class);
        Fragment list = related(video, "wp_post_detail_fragment");
        waitText(list.requireView(), "Clips Willow 6");

        // A long press opens the context sheet, with the rating from the rating page and the EPG row.
        row(list.requireView(), "Clips Willow 6").performLongClick();
        // The long press shows the context sheet as a child of the related list fragment, so
        // child() searches that fragment's child manager.
        CompactVideoContextSheet sheet = child(list, CompactVideoContextSheet.class);
        // The rating text only appears after the rating page has been fetched, so it is polled;
        // the EPG row is visible for this post.
        waitText(sheet.requireView(), "IMDb 7.3");
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.epgContainer).getVisibility());

        // The EPG sheet shows the part of the page that the post's settings select, without the ads.
        sheet.requireView().findViewById(R.id.epg_btn).performClick();
        // The EPG page opens as a child of the sheet; its HTML is checked once the WebView has
        // been loaded.
        ArticleFragment epg = child(sheet, ArticleFragment.class);
        AppRunner.waitUntil("the EPG page", () -> shadowOf(epg.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(epg.webView).getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, so a failed check prints the loaded HTML.
        assertTrue(page, page.contains("The granite story begins here.") && page.contains("Programme guide"));
        assertFalse(page, page.contains("Advertisement"));

        // The share sheet sends the subject and the long link (back to this post) to the chosen target.
        sheet.requireView().findViewById(R.id.social_more).performClick();
        ShareBottomSheet share = child(sheet, ShareBottomSheet.class);
        share.requireView().findViewById(R.id.share_twitter).performClick();
        Intent sent = AppRunner.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Clips Willow 6", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text holds the subject on its first line and the long link on its second; the
        // link's "link" and "afl" query parameters must both point back to this post.
        Uri link = Uri.parse(sent.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]);
        assertTrue(link.getQueryParameter("link").endsWith("/b/2001/20010006.html"));
        assertTrue(link.getQueryParameter("afl").endsWith("&xpId=20010006"));

        // A plain video asks for an ad first; the rewarded ad never fills, so the dialog says so.
        row(list.requireView(), "Clips Willow 6").performClick();
        // A plain tap on the same row, rather than playing the post, opens the premium dialog as a
        // child of the list fragment.
        PremiumDialogFragment premium = child(list, PremiumDialogFragment.class);
        premium.requireView().findViewById(R.id.btnReward).performClick();
        // The rewarded ad never loads, so the failure toast is awaited, the dialog keeps its
        // "Watch an ad" button and premium is not granted.
        AppRunner.waitUntil("the failure message", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(find(premium.requireView(), "Watch an ad"));
        assertFalse(AppPrefs.hasPremium(video));
    }

    @Test
    public void downloadRowSubtitlesRatingAndShareFollowThePost() throws Exception {
        MyMainActivity main = videoList("Clips Granite 1");
        // With the download button on, the row shows for a stream that allows downloads, and not for one that doesn't.
        AppRunner.setRemoteValue("is_show_download_button", "true");
        PostDetailExoActivity video = open(main, "Clips Granite 1", PostDetailExoActivity.class);
        RelatedPostsFragment list = (RelatedPostsFragment) related(video, "wp_post_detail_fragment");
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.downloadContainer).getVisibility());
        PostDetailYoutubeActivity youtube = open(main, "Clips Glacier 3", PostDetailYoutubeActivity.class);
        // The YouTube screen's fragment uses its own tag, and its download row stays hidden for
        // that post.
        assertEquals(View.GONE, related(youtube, "youtube_wp_post_iframe_fragment").requireView()
                .findViewById(R.id.downloadContainer).getVisibility());

        // A sheet for a stream with an unnamed subtitle and a dash for its rating: named subtitles in order, no rating.
        waitText(list.requireView(), "Clips Willow 6");
        // The sheet's arguments come from the first related post, with x_stream_data replaced by a
        // stream whose rating is "-" and whose three subtitles include one with an empty language
        // code.
        Bundle args = list.buildPostArgs(list.getPostAt(0));
        args.putString("x_stream_data", "{\"stream\":{\"rating\":\"-\",\"subtitles\":[{\"languageCode\":\"fr\",\"url\":\"/fr.vtt\"},"
                + "{\"languageCode\":\"\",\"url\":\"/xx.vtt\"},{\"languageCode\":\"en\",\"url\":\"/en.vtt\"}]}}");
        // The threads alive now are recorded so the wait below can tell which pool threads the
        // sheet started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CompactVideoContextSheet sheet = new CompactVideoContextSheet();
        sheet.setArguments(args);
        // Shown with no tag, so the next line finds it again by type through child(), once its
        // view exists.
        sheet.show(list.getChildFragmentManager(), null);
        sheet = child(list, CompactVideoContextSheet.class);
        // Although fr comes before en in the JSON, English is expected first, and the subtitle
        // with the empty code adds no name.
        assertEquals("English, French", ((TextView) sheet.requireView().findViewById(R.id.tSubtitles)).getText().toString());
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.rating).getVisibility());
        // The thread that fetched the rating page ends once it is done.
        AppRunner.waitUntil("the rating thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));

        // An article screen started without a post: a share button shares nothing and keeps the screen.
        PostDetailActivity article = AppRunner.open(new Intent(main, PostDetailActivity.class));
        article.findViewById(R.id.share_whatsapp).performClick();
        // No activity was started, so the share did nothing, and the screen stays open.
        assertNull(shadowOf(article.getApplication()).getNextStartedActivity());
        assertFalse(article.isFinishing());
    }
}
