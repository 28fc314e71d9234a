/*
 * Runs one step for the feed reader, the home tabs, the video tabs or a player screen, picked by
 * the constructor through kind; target holds the screen or loader and result the loaded value. A
 * loading step runs on a background executor and then posts a second PostOpener or another task
 * through runOnUiThread, so a load and its display are two instances: kind 0 renders an entry and
 * starts kind 3, and kind 4 reads sub-modules and posts kind 5. Every step first checks that its
 * fragment or activity is still alive, and run swallows any exception, so a failed step does
 * nothing.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.material.tabs.TabLayoutMediator;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppPrefs;
import app.dispatch.AppTask;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntryListFragment;
import app.feed.entry.EntryTabsFragment;
import app.model.FeedEntry;
import base.ExoPostBaseActivity;
import app.relatedposts.VideoTabsFragment;
import model.CategoryModule;
import modules.SubModuleEntry;
import saved.SavedPost;

/**
 * Hands a loaded result to its screen (or loads one); the constructor used selects the task.
 * Feed kinds: render an entry in the reader, open the stored entry a link led to, build the home
 * tabs, load the related entries of the reader. Video kinds: read and build the video module's
 * tabs, show whether the post of a video player screen is saved.
 */
public final class PostOpener implements Runnable {

    /**
     * Which step run performs; only the constructors set it, so each instance does exactly one
     * step.
     */
    public final int kind;
    /**
     * The screen, fragment holder or loader the step acts on; run casts it to the type that its
     * kind implies.
     */
    public final Object target;
    /**
     * The loaded value to show, or null for kind 3, which loads its own; for kind 6 a null post
     * means the post is not saved.
     */
    public final Object result;

    /** Renders the loaded entry in the reader (on the main thread). */
    public PostOpener(EntryDetailFragment.DetailLoadTask detailLoadTask, FeedEntry entry) {
        this.kind = 0;
        this.target = detailLoadTask;
        this.result = entry;
    }

    /** Opens the stored entry that a tapped link leads to, or the link itself (on the main thread). */
    public PostOpener(EntryDetailFragment.ArticleLoader articleLoader, FeedEntry entry) {
        this.kind = 1;
        this.target = articleLoader;
        this.result = entry;
    }

    /** Builds the home tabs, one per category module (on the main thread). */
    public PostOpener(EntryTabsFragment.FragmentRefHolder fragmentRefHolder, List<CategoryModule> categoryModules) {
        this.kind = 2;
        this.target = fragmentRefHolder;
        this.result = categoryModules;
    }

    /** Loads the related entries of the reader (off the main thread), then shows them. */
    public PostOpener(EntryDetailFragment.RelatedEntriesLoader relatedEntriesLoader) {
        this.kind = 3;
        this.target = relatedEntriesLoader;
        this.result = null;
    }

    /** Plays the player screen's DRM stream item, once it is built (on the main thread). */
    public PostOpener(ExoPostBaseActivity activity, MediaItem mediaItem) {
        this.kind = 8;
        this.target = activity;
        this.result = mediaItem;
    }

    /** Reads the video module's tabs (off the main thread), then builds them. */
    public PostOpener(VideoTabsFragment.FragmentRef fragmentRef, VideoTabsFragment fragment) {
        this.kind = 4;
        this.target = fragmentRef;
        this.result = fragment;
    }

    /** Builds the video module's tabs, one per sub-module (on the main thread). */
    public PostOpener(VideoTabsFragment.FragmentRef fragmentRef, List<SubModuleEntry> subModules) {
        this.kind = 5;
        this.target = fragmentRef;
        this.result = subModules;
    }

    /** Shows whether the post of a video player screen is saved (on the main thread). */
    public PostOpener(SavedPost post, VideoPostDetailExoActivity activity) {
        this.kind = 6;
        // The activity goes into target and the post into result, the reverse of the parameter
        // order.
        this.target = activity;
        this.result = post;
    }

    /** Shows whether the post of a muv detail is saved, on its player screen's button (on the main thread). */
    public PostOpener(app.muv.ArticleFragment.PostLoader postLoader, SavedPost post) {
        this.kind = 12;
        this.target = postLoader;
        this.result = post;
    }

    @Override
    public void run() {
        // Any exception, such as requireActivity on a fragment that detached between its check and
        // the call, ends the step silently; nothing is logged or retried.
        try {
            switch (kind) {
                case 12: {
                    // Hands off to MuvTabLoadTask only while the fragment is attached and hosted
                    // by the muv player activity; that task runs right here, on this thread, and
                    // is not posted anywhere.
                    app.muv.ArticleFragment fragment = ((app.muv.ArticleFragment.PostLoader) target).fragmentRef.get();
                    if (fragment != null && fragment.isAdded()
                            && fragment.requireActivity() instanceof com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity) {
                        new app.dispatch.MuvTabLoadTask((SavedPost) result,
                                (com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity) fragment.requireActivity()).run();
                    }
                    break;
                }
                case 4:
                    loadVideoTabs();
                    break;
                case 5:
                    buildVideoTabs();
                    break;
                case 6:
                    showSavedState();
                    break;
                case 8:
                    playMediaItem();
                    break;
                case 0:
                    renderEntry();
                    break;
                case 1:
                    openArticle();
                    break;
                case 2:
                    buildTabs();
                    break;
                case 3:
                    loadRelatedEntries();
                    break;
                // Unknown kinds do nothing.
                default:
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A finishing activity is left alone; otherwise the spinner hides and a one-item playlist is
     * in place before startPlayback is called.
     */
    private void playMediaItem() {
        ExoPostBaseActivity activity = (ExoPostBaseActivity) target;
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.playlist = new ArrayList<>();
        activity.playlist.add((MediaItem) result);
        activity.startPlayback();
    }

    private void renderEntry() {
        EntryDetailFragment fragment = ((EntryDetailFragment.DetailLoadTask) target).fragmentRef.get();
        FeedEntry entry = (FeedEntry) result;
        // Needs a live fragment with its web view and a loaded entry; if any of them is missing,
        // the result is dropped.
        if (fragment == null || !fragment.isAdded() || fragment.webView == null || entry == null) {
            return;
        }
        // Copies the entry's fields onto the fragment, so the fragment's other code works on this
        // entry and not on the one shown before.
        fragment.entryId = entry.id;
        fragment.entryTitle = entry.title;
        fragment.entryDescription = entry.description;
        fragment.entryUrl = entry.link;
        fragment.entryImageUrl = entry.imageUrl;
        fragment.bookmarkState = entry.bookmarked;
        // embedded images cannot be opened, saved or shared
        fragment.ignoredUrlPrefix = "data:";

        // Fills fragment.customCss, which the style block below embeds, so this call must come
        // before the page is built.
        EntryDetailFragment.buildCustomCss(fragment);
        // The title and the feed title are HTML-escaped, and a null becomes empty text.
        String title = TextUtils.htmlEncode(entry.title != null ? entry.title : "");
        String link = entry.link != null ? entry.link : "";
        StringBuilder subHeader = new StringBuilder();
        subHeader.append("<span id=\"feedTitle\">")
                .append(TextUtils.htmlEncode(entry.feedTitle != null ? entry.feedTitle : ""))
                .append("</span>");
        // A pubDate of 0 or less adds no date; with feed title News, a set date and author Ann,
        // the line reads News · date · Ann, with each text part escaped.
        if (entry.pubDate > 0) {
            subHeader.append(" &middot; ").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT).format(new Date(entry.pubDate)));
        }
        if (!TextUtils.isEmpty(entry.author)) {
            subHeader.append(" &middot; ").append(TextUtils.htmlEncode(entry.author));
        }
        String html = "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img,iframe,video{max-width:100%;height:auto;}" + fragment.customCss + "</style>"
                + "</head><body>"
                + "<div class=\"header_x\"><h2><a href=\"" + link + "\">" + title + "</a></h2></div>"
                + "<div class=\"subheader_x\">" + subHeader + "</div>"
                + "<div class=\"content_x\">" + (entry.content != null ? entry.content : "") + "</div>"
                + "<p><a class=\"buttonVisitWeb\" href=\"" + link + "\">"
                + fragment.getString(R.string.visit_website) + "</a></p>"
                + "</body></html>";
        // The entry link is the base URL, so relative links and images in the content resolve
        // against the article's own address.
        fragment.webView.loadDataWithBaseURL(link, html, "text/html", "UTF-8", null);
        // Rebuilds the options menu, so it reflects the new entry and its bookmark state.
        fragment.requireActivity().invalidateOptionsMenu();

        // Releases the previous entry's ads before loading a banner for this one.
        fragment.releaseAds();
        fragment.loadBannerAd();
        // Related entries load on the fragment's executor as kind 3, only after the page is set,
        // and reach the screen later through AppTask.
        fragment.taskExecutor.executor.execute(new PostOpener(new EntryDetailFragment.RelatedEntriesLoader(fragment)));
    }

    private void openArticle() {
        EntryDetailFragment.ArticleLoader articleLoader = (EntryDetailFragment.ArticleLoader) target;
        EntryDetailFragment fragment = articleLoader.detailFragmentRef.get();
        FeedEntry entry = (FeedEntry) result;
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // A stored entry opens in the reader activity by its id, title and link; with no entry,
        // the loader's URL is handed to openExternal.
        if (entry != null) {
            fragment.startActivity(EntryDetailActivity.newIntent(fragment.requireContext(), entry.id, entry.title, entry.link));
        } else {
            fragment.openExternal(articleLoader.entryUrl);
        }
    }

    @SuppressWarnings("unchecked")
    private void buildTabs() {
        EntryTabsFragment fragment = ((EntryTabsFragment.FragmentRefHolder) target).fragmentRef.get();
        List<CategoryModule> modules = (List<CategoryModule>) result;
        if (fragment == null || !fragment.isAdded() || fragment.viewPager == null || fragment.tabLayout == null) {
            return;
        }
        String layoutType = AppPrefs.getEntryLayoutType(fragment.requireContext());
        // The grid and large layouts use the grid page; any other or unset layout type uses the
        // list page.
        boolean grid = "layout_type_grid".equals(layoutType) || "layout_type_large".equals(layoutType);

        EntryTabsFragment.EntryPagerAdapter adapter = new EntryTabsFragment.EntryPagerAdapter(fragment);
        List<String> titles = new ArrayList<>();
        if (modules != null) {
            for (CategoryModule module : modules) {
                Bundle args = new Bundle();
                // Every page starts at position 0 and learns its feed or category only from these
                // arguments.
                args.putInt("position", 0);
                args.putInt("feed_id", module.feedId);
                args.putInt("cat_id", module.catId);
                args.putBoolean("is_category", module.isCategory);
                args.putBoolean("is_refresh_category", module.isRefreshCategory);
                Fragment page = grid ? EntryGridFragment.newInstance(args) : EntryListFragment.newInstance(args);
                // Pages and titles are added in step, so the tab at position i shows titles.get(i)
                // for adapter page i.
                adapter.fragments.add(page);
                titles.add(module.title);
            }
        }
        fragment.viewPager.setAdapter(adapter);
        new TabLayoutMediator(fragment.tabLayout, fragment.viewPager,
                (tab, position) -> tab.setText(titles.get(position))).attach();
        // A null or empty module list leaves an empty pager and hides the tab strip; a single
        // module still shows one tab.
        fragment.tabLayout.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void loadVideoTabs() {
        VideoTabsFragment.FragmentRef fragmentRef = (VideoTabsFragment.FragmentRef) target;
        VideoTabsFragment fragment = fragmentRef.fragment.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // This read blocks, which is why this step runs on a background executor and not on the
        // main thread.
        List<SubModuleEntry> subModules = ((MyApplication) fragment.requireContext().getApplicationContext())
                .getRepository().database.subModuleDao().getAll();
        // The fragment may have detached during the read, so attachment and the activity are
        // checked again before kind 5 is posted to the main thread.
        if (fragment.isAdded() && !fragment.requireActivity().isFinishing()) {
            fragment.requireActivity().runOnUiThread(new PostOpener(fragmentRef, subModules));
        }
    }

    @SuppressWarnings("unchecked")
    private void buildVideoTabs() {
        VideoTabsFragment fragment = ((VideoTabsFragment.FragmentRef) target).fragment.get();
        List<SubModuleEntry> subModules = (List<SubModuleEntry>) result;
        if (fragment == null || !fragment.isAdded() || fragment.viewPager == null || fragment.tabLayout == null) {
            return;
        }
        VideoTabsFragment.VideoTabsAdapter adapter = new VideoTabsFragment.VideoTabsAdapter(fragment);
        List<String> titles = new ArrayList<>();
        for (SubModuleEntry subModule : subModules) {
            Bundle args = new Bundle();
            Fragment page;
            // Any type other than sub_module_youtube, null included, gets the module posts page.
            if ("sub_module_youtube".equals(subModule.type)) {
                // a YouTube channel or playlist, paged by page token
                args.putInt("kind_id", subModule.id);
                args.putString("unique_id", subModule.uniqueId);
                args.putInt("is_channel", subModule.isChannel);
                page = new app.videolist.VideoListFragment();
            } else {
                // the posts of a Blogger or WordPress source
                args.putInt("module_id", subModule.id);
                page = new app.relatedposts.VideoListFragment();
            }
            // The arguments are set before the page goes into the adapter, so they are already
            // there when the page is created.
            page.setArguments(args);
            adapter.fragments.add(page);
            titles.add(subModule.title);
        }
        fragment.viewPager.setAdapter(adapter);
        new TabLayoutMediator(fragment.tabLayout, fragment.viewPager,
                (tab, position) -> tab.setText(titles.get(position))).attach();
        // The tab strip shows only with two or more tabs.
        fragment.tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void showSavedState() {
        VideoPostDetailExoActivity activity = (VideoPostDetailExoActivity) target;
        SavedPost post = (SavedPost) result;
        if (activity.isFinishing() || activity.favoriteButton == null) {
            return;
        }
        // A saved post shows the filled favourite icon, else the outline; both white.
        Drawable drawable = AppCompatResources.getDrawable(activity,
                post != null ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
        // A drawable that fails to load leaves the button as it was.
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(activity, android.R.color.white));
            activity.favoriteButton.setImageDrawable(drawable);
        }
    }

    private void loadRelatedEntries() {
        EntryDetailFragment.RelatedEntriesLoader loader = (EntryDetailFragment.RelatedEntriesLoader) target;
        // The fetch runs first, on this background thread, and only then is the fragment looked
        // up; a fragment that is gone by then drops the result.
        List<FeedEntry> entries = loader.fetchRelatedEntries();
        EntryDetailFragment fragment = loader.fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            // AppTask shows the entries on the main thread, pairing the loader with the list it
            // fetched.
            fragment.requireActivity().runOnUiThread(new AppTask(loader, entries));
        }
    }
}
