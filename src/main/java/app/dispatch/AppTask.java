/*
 * Runs one of several kinds of background or UI work, picked by an integer code that each
 * constructor fixes together with two argument objects. run() casts the two arguments back to the
 * types its branch expects. Most branches load something first, from a loader, the app repository
 * or a jsoup document built from the fragment's HTML. They then post the result to the UI thread
 * through runOnUiThread, and only while the host activity is not finishing or the fragment is
 * still added. Other branches change views or adapters directly in the calling thread. Nearly
 * every branch swallows exceptions, so a failure usually just means nothing is posted or changed.
 */
package app.dispatch;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.base.EmptyTabFragment;
import app.base.ArticleFragment;
import app.category.MubCategory;
import app.category.MuvCategory;
import data.AppRepository;
import app.detail.PostDetailFragment;
import base.ExoPostBaseActivity;
import app.model.FeedEntry;
import app.favorites.SavedMubPost;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.DeferredScreenTask;
import app.feed.entry.EntryPagerFragment;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import ui.PostOpener;
import saved.SavedPost;
import app.model.RecentPost;
import app.mub.ui.MubTabsFragment;
import app.mub.ui.TabTitleConfigurator;
import app.muv.CategoryFragment;
import app.muv.MuvPostListFragment;
import app.muv.MuvTabsFragment;
import app.posts.VideoContextSheet;
import rating.RatingHolder;
import app.relatedposts.RelatedPostSheetFragment;
import data.StreamData;
import app.task.TaskRunnable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.material.tabs.TabLayoutMediator;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.StartActivity;
import com.soldenix.app.ui.activities.DeepLinkActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable that carries two arguments and runs one of several tasks, chosen by {@link #type}.
 */
public final class AppTask implements Runnable {

    /**
     * Set once by the constructor, and run() branches on it. Any value without its own case, that
     * is the 22 set by the favourite lookup, goes to the default branch, which expects a
     * RelatedPostSheetFragment.SavedStateLoader and a RelatedPostSheetFragment.
     */
    public final int type;
    /**
     * Holds the loader, fragment or activity passed first to the constructor. The casts in run()
     * happen before any try block, so an argument whose type does not match its code escapes run()
     * as a ClassCastException.
     */
    public final Object first;
    /**
     * Holds the second constructor argument: a host activity or fragment, a Bundle, a list or an
     * id array. Each branch decides whether null is allowed; for example, the id-array branch
     * treats null like an empty array.
     */
    public final Object second;

    /**
     * Code 9: run() calls prepare() on the reference and then posts a SwitchRunnable built from it
     * to this activity.
     */
    public AppTask(StartActivity.ActivityRef ref, StartActivity activity) {
        this.type = 9;
        this.first = ref;
        this.second = activity;
    }

    public AppTask(DeepLinkActivity.DeepLinkLoader deepLinkLoader, DeepLinkActivity activity) {
        this.type = 10;
        this.first = deepLinkLoader;
        this.second = activity;
    }

    public AppTask(VideoPostDetailExoActivity videoPostDetailExoActivity, Bundle bundle) {
        this.type = 14;
        this.first = videoPostDetailExoActivity;
        this.second = bundle;
    }

    /**
     * Code 11: the bundle is copied field by field into a RecentPost row and inserted through the
     * fragment's repository.
     */
    public AppTask(PostDetailFragment fragment, Bundle bundle) {
        this.type = 11;
        this.first = fragment;
        this.second = bundle;
    }

    public AppTask(ExoPostBaseActivity.MediaItemLoader loader, ExoPostBaseActivity exoActivity) {
        this.type = 12;
        this.first = loader;
        this.second = exoActivity;
    }

    public AppTask(SavedMubPost favoriteState, MubPostDetailExoActivity mubPostDetailExoActivity) {
        this.type = 13;
        this.first = favoriteState;
        this.second = mubPostDetailExoActivity;
    }

    public AppTask(ArticleFragment articleFragment, StreamData streamData) {
        this.type = 15;
        this.first = articleFragment;
        this.second = streamData;
    }

    /**
     * The raw List is cast to List<FeedEntry> in run(). A null or empty list leaves the
     * related-entries adapter untouched.
     */
    public AppTask(EntryDetailFragment.RelatedEntriesLoader entriesLoader, List feedEntries) {
        this.type = 16;
        this.first = entriesLoader;
        this.second = feedEntries;
    }

    /**
     * Code 17: the ids become the pager's page ids, and the fragment's startId picks the first
     * page shown.
     */
    public AppTask(EntryPagerFragment.EntryIdsLoader entryIdsLoader, int[] ids) {
        this.type = 17;
        this.first = entryIdsLoader;
        this.second = ids;
    }

    public AppTask(VideoContextSheet.ImdbRatingLoader imdbRatingLoader, VideoContextSheet videoContextSheet) {
        this.type = 18;
        this.first = imdbRatingLoader;
        this.second = videoContextSheet;
    }

    public AppTask(MubTabsFragment.TabsLoader tabsLoader, MubTabsFragment mubTabsFragment) {
        this.type = 19;
        this.first = tabsLoader;
        this.second = mubTabsFragment;
    }

    public AppTask(CategoryFragment.CategoryLoader categoryLoader, CategoryFragment categoryFragment) {
        this.type = 20;
        this.first = categoryLoader;
        this.second = categoryFragment;
    }

    /**
     * Code 21: each MuvCategory in the list becomes one tab. A null or empty list yields a single
     * empty tab.
     */
    public AppTask(MuvTabsFragment.FragmentHolder fragmentHolder, List muvCategories) {
        this.type = 21;
        this.first = fragmentHolder;
        this.second = muvCategories;
    }

    /**
     * Code 22 has no case of its own and is handled by the default branch.
     */
    public AppTask(RelatedPostSheetFragment.SavedStateLoader savedStateLoader, RelatedPostSheetFragment relatedPostSheet) {
        this.type = 22;
        this.first = savedStateLoader;
        this.second = relatedPostSheet;
    }

    @Override
    public final void run() {
        switch(type) {
            case 9: {
                StartActivity.ActivityRef ref = (StartActivity.ActivityRef) this.first;
                StartActivity activity = (StartActivity) this.second;

                // Thrown outside the try, so a null reference leaves run() as a
                // NullPointerException instead of being swallowed like later failures.
                Objects.requireNonNull(ref);
                try {
                    // prepare() runs in the calling thread. The SwitchRunnable is posted only if
                    // prepare() returns normally and the activity is not finishing; otherwise
                    // nothing happens.
                    ref.prepare();
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new SwitchRunnable(ref));
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 10: {
                DeepLinkActivity.DeepLinkLoader deepLinkLoader = (DeepLinkActivity.DeepLinkLoader) this.first;
                DeepLinkActivity activity = (DeepLinkActivity) this.second;

                Objects.requireNonNull(deepLinkLoader);
                try {
                    // The loaded Bundle goes to the UI thread paired with its loader in a
                    // TaskRunnable. A throwing load posts nothing.
                    Bundle result = deepLinkLoader.loadArguments();
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new TaskRunnable(deepLinkLoader, result));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 11: {
                PostDetailFragment fragment = (PostDetailFragment) this.first;
                Bundle bundle = (Bundle) this.second;

                Objects.requireNonNull(fragment);
                try {
                    // The repository is reached through the application context, which must be a
                    // MyApplication. requireContext() throws on a detached fragment; the catch
                    // below then leaves the row uninserted and skips onPostSaved().
                    AppRepository repository = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository();
                    // post_id and format have no default, so a missing key gives null. The other
                    // strings default to an empty string, and date_millis defaults to 0.
                    String postId = bundle.getString("post_id");
                    RecentPost recentPost = new RecentPost();
                    recentPost.postId = postId;
                    recentPost.title = bundle.getString("title", "");
                    recentPost.date = bundle.getString("date", "");
                    recentPost.dateMillis = bundle.getLong("date_millis");
                    recentPost.content = bundle.getString("content", "");
                    recentPost.format = bundle.getString("format");
                    recentPost.posta = bundle.getString("posta", "");
                    recentPost.thumb = bundle.getString("thumb", "");
                    recentPost.thumbFull = bundle.getString("thumbFull", "");
                    recentPost.videoUrl = bundle.getString("videoUrl", "");
                    recentPost.xStreamData = bundle.getString("x_stream_data", "");
                    recentPost.url = bundle.getString("b_url", "");
                    recentPost.categories = bundle.getString("b_categories", "");
                    recentPost.tags = bundle.getString("b_tags", "");
                    // Both flags are stored as 0 or 1 ints, with an absent key read as false. For
                    // example, is_web true gives isWeb 1, and is_iframe absent gives isIframe 0.
                    recentPost.isWeb = !bundle.getBoolean("is_web") ? 0 : 1;
                    recentPost.isIframe = bundle.getBoolean("is_iframe") ? 1 : 0;
                    // Stamps the row with the time of insertion, not the post's own date.
                    recentPost.savedAt = System.currentTimeMillis();
                    repository.database.recentPostDao().insert(recentPost);
                    // Called directly in this thread after the insert returns, so it runs only
                    // when the insert did not throw.
                    fragment.onPostSaved();
                } catch (Exception e) {

                }
                break;
            }
            case 12: {
                ExoPostBaseActivity.MediaItemLoader loader = (ExoPostBaseActivity.MediaItemLoader) this.first;
                ExoPostBaseActivity exoActivity = (ExoPostBaseActivity) this.second;

                Objects.requireNonNull(loader);
                try {
                    // The loader does its work here in the calling thread, before any check on the
                    // activity.
                    List<MediaItem> mediaItems = loader.loadMediaItems();
                    // The loaded items are posted only while the activity is not finishing.
                    // A loading failure posts nothing.
                    if (!exoActivity.isFinishing()) {
                        exoActivity.runOnUiThread(new TaskRunnable(loader, mediaItems));
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 13: {
                SavedMubPost favoriteState = (SavedMubPost) this.first;
                MubPostDetailExoActivity mubPostDetailExoActivity = (MubPostDetailExoActivity) this.second;

                // There is no null check on favoriteState, because null is meaningful here: it
                // selects the outline icon for a post that is not saved.
                try {
                    Drawable drawable;
                    // A non-null saved entry shows the filled heart; null shows the outline heart.
                    if (favoriteState != null) {
                        drawable = ContextCompat.getDrawable(mubPostDetailExoActivity, R.drawable.ic_favorite_24dp);
                    } else {
                        drawable = ContextCompat.getDrawable(mubPostDetailExoActivity, R.drawable.ic_favorite_outline_24dp);
                    }
                    if (drawable != null) {
                        // Both icons are tinted white. A null drawable leaves the button as it
                        // was.
                        drawable.setTint(ContextCompat.getColor(mubPostDetailExoActivity, android.R.color.white));
                        // Sets the button image directly rather than posting it, so this branch
                        // must be run on the thread that owns the activity's views.
                        mubPostDetailExoActivity.favoriteButton.setImageDrawable(drawable);
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 14: {
                VideoPostDetailExoActivity videoPostDetailExoActivity = (VideoPostDetailExoActivity) this.first;
                Bundle bundle = (Bundle) this.second;

                Objects.requireNonNull(videoPostDetailExoActivity);
                try {
                    // Looks up the post by the bundle's post_id in the calling thread. The result
                    // goes to PostOpener as is, including when it is null.
                    SavedPost post = ((MyApplication) videoPostDetailExoActivity.getApplicationContext()).getRepository().findPost(bundle.getString("post_id"));
                    if (!videoPostDetailExoActivity.isFinishing()) {
                        videoPostDetailExoActivity.runOnUiThread(new PostOpener(post, videoPostDetailExoActivity));
                    }
                } catch (Exception e) {

                }
                break;
            }
            case 15: {
                ArticleFragment articleFragment = (ArticleFragment) this.first;
                StreamData streamData = (StreamData) this.second;

                Objects.requireNonNull(articleFragment);
                try {

                    // The title is empty unless the stream data has settings with a non-empty
                    // title. The removal selector below follows the same rule.
                    String title = (!articleFragment.hasSettings(streamData) || TextUtils.isEmpty(streamData.settings.title)) ? "" : streamData.settings.title;
                    String contentSelector = articleFragment.getContentSelector(streamData);
                    String removalSelector = (!articleFragment.hasSettings(streamData) || TextUtils.isEmpty(streamData.settings.removeSelector)) ? "" : streamData.settings.removeSelector;
                    // The page is built from the fragment's stored body HTML and base URL, so both
                    // must be set before this branch runs.
                    Document doc = articleFragment.createDocument(articleFragment.bodyHtml, title, articleFragment.baseUrl);
                    // Fixes the page width to the device width and turns off user zoom in the
                    // WebView-style page.
                    doc.head().append("<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'>");
                    // the general style is skipped when the request brings its own
                    boolean ownStyle = false;
                    if (articleFragment.hasSettings(streamData) && streamData.settings.ownStyle) {
                        ownStyle = true;
                    }
                    // When the general style is applied, it targets the bodywrap_x and content_x
                    // wrappers created further down, keeping images, frames and videos within the
                    // screen width.
                    if (!ownStyle) {
                        String generalStyle = ".bodywrap_x{margin: 0;padding: 0;}" +
                                ".bodywrap_x div{height: auto;max-width: 100%;margin: auto;}" +
                                ".content_x{clear: both;display: block;word-wrap: break-word;}" +
                                ".content_x img{display: block;height: auto;max-width: 100%;}" +
                                ".content_x img{margin: 2% auto;overflow: hidden;}" +
                                ".content_x div{height: auto;max-width: 100%;margin: auto;}" +
                                ".content_x iframe,.content_x video,.content_x embed{max-width: 100%;}" +
                                "";
                        doc.head().append("<style type='text/css'>" + generalStyle + "</style>");
                    }
                    try {
                        // jsoup throws on an empty or unparsable selector. The inner catch keeps
                        // that from failing the whole page, and nothing is removed.
                        doc.body().select(removalSelector).remove();
                    } catch (Exception ignored) {

                    }
                    // The content element is located before the body is rewritten, because the
                    // rewrite discards every original node.
                    Element mainDiv = doc.body().selectFirst(contentSelector);
                    // Replaces the whole body with the two empty wrappers. If a content element
                    // was found, it is reattached inside content_x; otherwise content_x stays
                    // empty.
                    doc.body().html("<div class='bodywrap_x'>" + "<div class='content_x'></div>" + "</div>");
                    if (mainDiv != null) {
                        Element contentHolderElement = doc.body().selectFirst("div[class=content_x]");
                        // A missing wrapper throws here, and the outer catch then posts the
                        // failure callback.
                        Validate.notNull(contentHolderElement);
                        contentHolderElement.appendChild(mainDiv);
                    }
                    // After the rebuild, the only scripts left are those inside the kept content
                    // element. This pass moves each of them to the end of bodywrap_x, in document
                    // order.
                    Elements scripts = doc.body().select("script");
                    if (!scripts.isEmpty()) {
                        for (Element script : scripts) {
                            Element wrapContainer = doc.body().selectFirst("div[class=bodywrap_x]");
                            Objects.requireNonNull(script);
                            Validate.notNull(wrapContainer);
                            wrapContainer.appendChild(script);
                        }
                    }
                    // The second pass moves the same scripts again, now to the end of body itself.
                    // They end up as direct children of body after the wrapper, still in their
                    // original order.
                    Elements bodyScripts = doc.body().select("script");
                    if (!bodyScripts.isEmpty()) {
                        for (Element script : bodyScripts) {
                            Element body = doc.body();
                            Objects.requireNonNull(script);
                            body.appendChild(script);
                        }
                    }
                    // The serialized document, head included, is posted with the fragment in a
                    // TaskRunnable.
                    String pageHtml = doc.outerHtml();
                    if (!articleFragment.requireActivity().isFinishing()) {
                        articleFragment.requireActivity().runOnUiThread(new TaskRunnable(articleFragment, pageHtml));
                    }
                } catch (Exception e) {
                    // On any failure in building the page, an ArticleCallback is posted instead of
                    // HTML, still only while the activity is not finishing.
                    if (!articleFragment.requireActivity().isFinishing()) {
                        articleFragment.requireActivity().runOnUiThread(new ArticleCallback(articleFragment));
                    }
                }
                break;
            }
            case 16: {
                EntryDetailFragment.RelatedEntriesLoader entriesLoader = (EntryDetailFragment.RelatedEntriesLoader) this.first;
                List<FeedEntry> feedEntries = (List<FeedEntry>) this.second;

                Objects.requireNonNull(entriesLoader);
                try {
                    // Null or empty results leave the current list on screen.
                    if (feedEntries != null && !feedEntries.isEmpty()) {

                        // get() may return null, and a null fragment skips the swap.
                        EntryDetailFragment entryDetailFragment = entriesLoader.fragmentRef.get();
                        // The list is replaced only while the fragment is still referenced, added
                        // and not being removed.
                        if (entryDetailFragment != null && entryDetailFragment.isAdded() && !entryDetailFragment.isRemoving()) {
                            // The old list is cleared before the swap, so any other holder of that
                            // same list object sees it empty.
                            List<FeedEntry> oldItems = entryDetailFragment.relatedAdapter.items;
                            if (oldItems != null) {
                                oldItems.clear();
                                entryDetailFragment.relatedAdapter.items = null;
                            }
                            entryDetailFragment.relatedAdapter.items = feedEntries;
                            // Notifies a full data change, since the whole list is replaced.
                            entryDetailFragment.relatedAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 17: {
                EntryPagerFragment.EntryIdsLoader entryIdsLoader = (EntryPagerFragment.EntryIdsLoader) this.first;
                int[] ids = (int[]) this.second;

                Objects.requireNonNull(entryIdsLoader);
                try {
                    EntryPagerFragment fragment = entryIdsLoader.fragmentRef.get();
                    // A cleared reference, a fragment not added or an empty or null id array ends
                    // the task with the pager and listener unchanged.
                    if (fragment == null || !fragment.isAdded() || ids == null || ids.length == 0) {
                        break;
                    }

                    // A null adapter skips everything below: page ids, startId, listener and pager
                    // all stay unchanged.
                    EntryPagerFragment.DetailPageAdapter pageAdapter = fragment.adapter;
                    if (pageAdapter != null) {
                        pageAdapter.pageIds = ids;
                        // A startId of 0 means no entry was requested, and the first id is used
                        // instead.
                        int startEntryId = fragment.startId;
                        int startPosition = 0;
                        if (startEntryId != 0) {
                            int newPosition = -1;
                            if (ids.length > 0) {
                                // Linear search for the requested id. With ids {5, 8, 12}, a
                                // startId of 8 gives position 1, while a startId of 7 is not found
                                // and falls back to position 0.
                                for (int i = 0; i < ids.length; i++) {
                                    if (ids[i] == startEntryId) {
                                        newPosition = i;
                                        break;
                                    }
                                }
                            }
                            if (newPosition == -1) {
                                startPosition = 0;
                            } else {
                                startPosition = newPosition;
                            }
                            EntryPagerFragment.PagerListener pagerListener = fragment.listener;
                            if (pagerListener != null) {
                                // Reports the chosen position and the page count, for example (1,
                                // 3) for the trace above.
                                pagerListener.onPositionChanged(startPosition, ids.length);
                            }
                        } else {
                            // Records the first id as the start entry, so startId is no longer 0
                            // and a later run searches for it.
                            fragment.startId = ids[0];
                            EntryPagerFragment.PagerListener pagerListener = fragment.listener;
                            if (pagerListener != null) {
                                pagerListener.onPositionChanged(0, ids.length);
                            }
                        }

                        // The adapter is set before the position call so the pager already has
                        // pages. startPosition always lies between 0 and ids.length - 1 here, because the
                        // ids are known to be non-empty.
                        fragment.viewPager.setAdapter(fragment.adapter);
                        fragment.viewPager.setCurrentItem(startPosition, false);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 18: {
                VideoContextSheet.ImdbRatingLoader imdbRatingLoader = (VideoContextSheet.ImdbRatingLoader) this.first;
                VideoContextSheet videoContextSheet = (VideoContextSheet) this.second;

                Objects.requireNonNull(imdbRatingLoader);
                try {
                    // Fetches the rating for the loader's own imdbId in the calling thread.
                    RatingHolder ratingHolder = imdbRatingLoader.loadImdbRating(imdbRatingLoader.imdbId);
                    // The rating is posted only when the sheet is added and the activity is not
                    // finishing. A load failure posts nothing.
                    if (videoContextSheet.isAdded() && !videoContextSheet.requireActivity().isFinishing()) {
                        videoContextSheet.requireActivity().runOnUiThread(new TaskRunnable(imdbRatingLoader, ratingHolder));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 19: {
                MubTabsFragment.TabsLoader tabsLoader = (MubTabsFragment.TabsLoader) this.first;
                MubTabsFragment mubTabsFragment = (MubTabsFragment) this.second;

                // Stays null when the loader's fragment is gone or the query fails. The null is
                // still posted, so the UI side must accept a null list.
                List<MubCategory> categories = null;
                Objects.requireNonNull(tabsLoader);
                try {
                    // The loader's own fragment reference gates the database query. The separately
                    // passed fragment gates the posting below.
                    MubTabsFragment tabsFragment = tabsLoader.fragmentRef.get();
                    if (tabsFragment != null && tabsFragment.isAdded() && !tabsFragment.isRemoving()) {
                        AppRepository repository = ((MyApplication) tabsFragment.requireContext().getApplicationContext()).getRepository();
                        categories = repository.database.mubCategoryDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                // A second try block, so that a failed query still reaches the posting step with a
                // null list.
                try {
                    if (mubTabsFragment.isAdded() && !mubTabsFragment.requireActivity().isFinishing()) {
                        mubTabsFragment.requireActivity().runOnUiThread(new TaskRunnable(tabsLoader, categories));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 20: {
                CategoryFragment.CategoryLoader categoryLoader = (CategoryFragment.CategoryLoader) this.first;
                CategoryFragment categoryFragment = (CategoryFragment) this.second;

                Objects.requireNonNull(categoryLoader);
                try {
                    // load() runs in the calling thread. DeferredScreenTask is posted only after
                    // it returns normally and while the fragment is added.
                    categoryLoader.load();
                    if (categoryFragment.isAdded() && !categoryFragment.requireActivity().isFinishing()) {
                        categoryFragment.requireActivity().runOnUiThread(new DeferredScreenTask(categoryLoader));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 21: {
                MuvTabsFragment.FragmentHolder fragmentHolder = (MuvTabsFragment.FragmentHolder) this.first;
                List<MuvCategory> muvCategories = (List<MuvCategory>) this.second;

                Objects.requireNonNull(fragmentHolder);
                try {
                    MuvTabsFragment muvTabsFragment = fragmentHolder.fragmentRef.get();
                    if (muvTabsFragment != null && muvTabsFragment.isAdded() && !muvTabsFragment.isRemoving()) {
                        List<String> titles = new ArrayList<>();
                        // A fresh adapter is built on every run, and the one attached below
                        // replaces any earlier adapter.
                        MuvTabsFragment.TabPagerAdapter tabPagerAdapter = new MuvTabsFragment.TabPagerAdapter(muvTabsFragment);
                        if (muvCategories != null && !muvCategories.isEmpty()) {
                            for (MuvCategory muvCategory : muvCategories) {
                                Bundle bundle = new Bundle();
                                // Each category gets its own list fragment, carrying module_id and
                                // cat_id as arguments. Fragments and titles are added in step, so
                                // tab n gets title n.
                                bundle.putInt("module_id", muvCategory.moduleId);
                                bundle.putString("cat_id", muvCategory.categoryId);
                                Fragment postsListFragment = new MuvPostListFragment();
                                postsListFragment.setArguments(bundle);
                                tabPagerAdapter.fragments.add(postsListFragment);
                                String title = muvCategory.title;
                                String tabTitle = "";
                                if (!TextUtils.isEmpty(title)) {
                                    // A title equal to For You in any letter case is swapped for
                                    // the localized string. A null or empty title becomes an empty
                                    // tab label.
                                    if (title.equalsIgnoreCase("For You")) {
                                        title = muvTabsFragment.getString(R.string.title_for_you);
                                    }
                                    tabTitle = title;
                                }
                                titles.add(tabTitle);
                            }
                        }

                        // Ensures the pager never has zero pages: with no categories, a single
                        // EmptyTabFragment with a blank title is shown.
                        if (tabPagerAdapter.getItemCount() == 0) {
                            Fragment emptyTabFragment = new EmptyTabFragment();
                            tabPagerAdapter.fragments.add(emptyTabFragment);
                            titles.add("");
                        }

                        muvTabsFragment.viewPager.setAdapter(tabPagerAdapter);
                        if (!titles.isEmpty()) {
                            // Mode 1 is passed to TabTitleConfigurator along with the titles, in
                            // the same order as the pages.
                            new TabLayoutMediator(muvTabsFragment.tabLayout, muvTabsFragment.viewPager, new TabTitleConfigurator(titles, 1)).attach();
                        }
                        // The tab strip is shown only with two or more tabs. One category, or the
                        // empty fallback, hides it.
                        muvTabsFragment.tabLayout.setVisibility(muvTabsFragment.tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                RelatedPostSheetFragment.SavedStateLoader savedStateLoader = (RelatedPostSheetFragment.SavedStateLoader) this.first;
                RelatedPostSheetFragment relatedPostSheet = (RelatedPostSheetFragment) this.second;

                // Remains null unless the lookup succeeds. Null is still posted, so the receiver
                // must handle a post that is not saved.
                SavedPost post = null;
                Objects.requireNonNull(savedStateLoader);
                try {
                    RelatedPostSheetFragment loaderFragment = savedStateLoader.fragmentRef.get();
                    if (loaderFragment != null && loaderFragment.isAdded() && !loaderFragment.isRemoving()) {
                        AppRepository appRepository = ((MyApplication) loaderFragment.requireContext().getApplicationContext()).getRepository();
                        // The post id comes from the loader's stored arguments, not from the sheet
                        // passed as the second argument.
                        String postId = savedStateLoader.arguments.getString("post_id");
                        post = appRepository.findPost(postId);
                    }
                } catch (Exception ignored) {
                }
                try {
                    // Posting is gated on the second argument being added. The lookup above
                    // depended only on the loader's referenced fragment.
                    if (relatedPostSheet.isAdded() && !relatedPostSheet.requireActivity().isFinishing()) {
                        relatedPostSheet.requireActivity().runOnUiThread(new TaskRunnable(savedStateLoader, post));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

}
