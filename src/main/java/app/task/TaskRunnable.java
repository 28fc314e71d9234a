/*
 * Packs sixteen unrelated background jobs behind one Runnable: each constructor stores a type
 * code, a target and an argument, and run() dispatches on the code to a private method that casts
 * both objects back to the types that constructor took. The loading jobs read the app repository,
 * remote config or the network, check that the owning activity or fragment is still alive (often
 * through a loader's fragmentRef or activityRef), and then post a PostOpener, AppTask,
 * MuvTabLoadTask or DeferredUiTask through runOnUiThread with the result, which may be null. The
 * other jobs act directly on views, preferences or database tables. Every job except openDeepLink
 * swallows its exceptions, so a failure simply ends it. openDeepLink falls back to the home screen
 * instead.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.material.tabs.TabLayoutMediator;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.DeepLinkActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.PostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.PostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.PostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;

import java.net.CookieManager;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import clientsource.ClientSourceLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import data.AppRepository;
import app.dispatch.ActivityRetryTask;
import app.dispatch.AppTask;
import dispatch.DeferredUiTask;
import app.dispatch.MuvTabLoadTask;
import app.relatedposts.RelatedPostSheetFragment;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryTabsFragment;
import model.CategoryModule;
import app.model.RssFeed;
import app.model.FeedEntry;
import app.category.MubCategory;
import app.category.MuvCategory;
import modules.SubModuleEntry;
import app.mub.ui.MubPostSheetFragment;
import app.mub.ui.MubGridFragment;
import app.mub.ui.MubTabsFragment;
import app.mub.ui.TabTitleConfigurator;
import app.mub.ui.VideoListFragment;
import app.favorites.SavedMubPost;
import app.base.EmptyTabFragment;
import app.base.ArticleFragment;
import base.ExoPostBaseActivity;
import rating.RatingHolder;
import rating.RatingInfo;
import saved.SavedPost;
import app.posts.VideoContextSheet;
import stream.StreamConfig;
import ui.PostOpener;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runnable that runs one of several tasks; the constructor used selects the task.
 */
public final class TaskRunnable implements Runnable
{
    /**
     * Job selector set once by the chosen constructor, from 6 to 21. run() reads it to pick the
     * method, so a constructor and its method must agree on the code.
     */
    public final int type;
    /**
     * The object the job works on, such as an activity, a fragment, a loader holding a reference
     * to one, or a Context. Each job method casts it back to the exact type its constructor
     * accepted.
     */
    public final Object target;
    /**
     * The job's input data, such as a Bundle, list, String, repository or fragment. It may be null
     * for some jobs, and each method checks for that where it matters.
     */
    public final Object argument;

    //<editor-fold desc="COMMON">
    @Override
    public void run()
    {
        // type is fixed by the constructor and never changes. Codes 6 to 20 select one task each.
        // Any other value, that is the 21 set by the Mub constructor, falls to the default
        // branch, which casts target to MubPostDetailExoActivity.
        switch(type)
        {
            case 6: resetModuleState(); break;
            case 7: openDeepLink(); break;
            case 8: buildDashMediaItem(); break;
            case 9: setUpPlayerSources(); break;
            case 10: loadMuvFavoriteState(); break;
            case 11: toggleSavedPost(); break;
            case 12: loadArticle(); break;
            case 13: loadFeedEntry(); break;
            case 14: loadArticleEntry(); break;
            case 15: loadCategoryModules(); break;
            case 16: applyRatingBadge(); break;
            case 17: runDeferredUiAction(); break;
            case 18: setupTabs(); break;
            case 19: loadPostDetails(); break;
            case 20: updateFavoriteIcon(); break;
            default: loadMubFavoriteState();
        }
    }
    //</editor-fold>

    //<editor-fold desc="LOAD MUB FAVORITE STATE">
    public TaskRunnable(MubPostDetailExoActivity mubPostDetailExoActivity, Bundle bundle)
    {
        // No case in run() matches 21, so this job is reached only through the default branch.
        this.type = 21;
        this.target = mubPostDetailExoActivity;
        this.argument = bundle;
    }

    /**
     * Looks up the saved row for the id stored under "post_id" in the bundle. If the lookup
     * throws, the same try block also skips the UI hand-off, so nothing is posted.
     */
    private void loadMubFavoriteState()
    {
        MubPostDetailExoActivity mubPostDetailExoActivity = (MubPostDetailExoActivity) target;
        Bundle bundle = (Bundle) argument;

        try
        {
            // The post's saved row, or null when it is not a favourite, goes to the UI thread,
            // where AppTask kind 13 sets the filled or the outline favourite icon.
            AppRepository repository = ((MyApplication) mubPostDetailExoActivity.getApplicationContext()).getRepository();
            SavedMubPost favoriteState = repository.getSavedMubPost(bundle.getString("post_id"));

            // The result is posted only while the activity is not finishing, so AppTask never runs
            // against an activity that is closing.
            if(!mubPostDetailExoActivity.isFinishing())
                mubPostDetailExoActivity.runOnUiThread(new AppTask(favoriteState, mubPostDetailExoActivity));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="SHOW RATING BADGE">
    public TaskRunnable(VideoContextSheet.ImdbRatingLoader imdbRatingLoader, RatingHolder ratingHolder)
    {
        // Code 16 routes run() to applyRatingBadge.
        this.type = 16;
        this.target = imdbRatingLoader;
        this.argument = ratingHolder;
    }

    /**
     * Shows the rating badge only when the sheet is still attached and the rating is positive. In
     * every other case the rating view is left exactly as it was; it is not hidden.
     */
    private void applyRatingBadge()
    {
        VideoContextSheet.ImdbRatingLoader loader = (VideoContextSheet.ImdbRatingLoader) target;
        RatingHolder ratingHolder = (RatingHolder) argument;

        try
        {
            // The loader holds the sheet by reference, so this may be null once the sheet is gone.
            // The null check below then skips all work.
            VideoContextSheet videoContextSheet = loader.fragmentRef.get();

            // isAdded and !isRemoving ensure getResources() and the view are usable. A null holder
            // is treated the same as no rating.
            if(videoContextSheet != null && videoContextSheet.isAdded() && !videoContextSheet.isRemoving() && ratingHolder != null)
            {
                RatingInfo ratingInfo = ratingHolder.rating;

                if(ratingInfo != null)
                {
                    float value = ratingInfo.value;

                    // A zero or negative value counts as no rating, so the badge keeps its current
                    // visibility.
                    if(value > 0.0f)
                    {
                        // String.valueOf keeps the float's own format. For example, 7.5f becomes
                        // "7.5" and 8f becomes "8.0" before it is inserted into the badge_rating
                        // string.
                        String ratingText = videoContextSheet.getResources().getString(R.string.badge_rating, String.valueOf(value));
                        videoContextSheet.ratingView.setVisibility(View.VISIBLE);
                        videoContextSheet.ratingView.setText(ratingText);
                    }
                }
            }
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="RUN LOADER">
    public TaskRunnable(MubPostSheetFragment.SavedStateLoader savedStateLoader, MubPostSheetFragment postSheet)
    {
        // Code 17 routes run() to runDeferredUiAction.
        this.type = 17;
        this.target = savedStateLoader;
        this.argument = postSheet;
    }

    /**
     * Runs the loader's load() on the current thread, then posts a DeferredUiTask built from the
     * same loader object. The UI step therefore follows load() and works with the same instance.
     */
    private void runDeferredUiAction()
    {
        MubPostSheetFragment.SavedStateLoader savedStateLoader = (MubPostSheetFragment.SavedStateLoader) target;
        MubPostSheetFragment postSheet = (MubPostSheetFragment) argument;

        try
        {
            // load() must finish before the post below. If it throws, the catch skips the post, so
            // the UI step never runs after a failed load.
            savedStateLoader.load();

            // isAdded is checked first. requireActivity() throws for a detached fragment, and the
            // short-circuit keeps it from being called in that case.
            if(postSheet.isAdded() && !postSheet.requireActivity().isFinishing())
                postSheet.requireActivity().runOnUiThread(new DeferredUiTask(savedStateLoader));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="LOAD TABS">
    public TaskRunnable(MubTabsFragment.TabsLoader tabsLoader, List<MubCategory> list)
    {
        // Code 18 routes run() to setupTabs.
        this.type = 18;
        this.target = tabsLoader;
        this.argument = list;
    }

    /**
     * Builds one pager page and one tab title per category, installs them on the fragment's
     * ViewPager through TabLayoutMediator, and shows the tab bar only when more than one tab
     * exists. It touches views directly, so the caller must run it where view access is allowed.
     */
    private void setupTabs()
    {
        MubTabsFragment.TabsLoader tabsLoader = (MubTabsFragment.TabsLoader) target;
        List<MubCategory> list = (List<MubCategory>) argument;

        try
        {
            // If the reference no longer yields the fragment, the method does nothing.
            MubTabsFragment tabsFragment = tabsLoader.fragmentRef.get();
            if(tabsFragment != null)
            {
                // This return happens inside the try, so it simply ends the job before any adapter
                // or view is touched.
                if(!tabsFragment.isAdded() || tabsFragment.isRemoving())
                    return;

                List<String> tabs = new ArrayList<>();
                // A new adapter is built each run, so earlier pages are replaced rather than
                // appended to.
                MubTabsFragment.TabsAdapter tabsAdapter = new MubTabsFragment.TabsAdapter(tabsFragment);

                if(list != null && !list.isEmpty())
                {
                    for(MubCategory category : list)
                    {
                        Bundle arguments = new Bundle();
                        // Each page receives its category's module_id and cat_id, whichever
                        // fragment class is chosen below.
                        arguments.putInt("module_id", category.moduleId);
                        arguments.putString("cat_id", category.categoryId);
                        Fragment fragment;

                        // A layoutType of 1 selects the video list page. Any other value,
                        // including 0, gets the grid page.
                        if(category.layoutType == 1)
                        {
                            fragment = new VideoListFragment();
                            fragment.setArguments(arguments);
                        }
                        else
                        {
                            fragment = new MubGridFragment();
                            fragment.setArguments(arguments);
                        }

                        // Fragments and titles are added in the same iteration, so title i always
                        // labels page i.
                        tabsAdapter.fragments.add(fragment);
                        String title = category.title;
                        if(!TextUtils.isEmpty(title))
                        {
                            // Only the exact title "For You", in any letter case, is replaced with
                            // the localized string. All other titles are shown as received.
                            if(title.equalsIgnoreCase("For You"))
                                title = tabsFragment.getString(R.string.title_for_you);
                        }
                        else
                        {
                            // A null or empty title becomes an empty string, so the titles list
                            // keeps one entry per page.
                            title = "";
                        }

                        tabs.add(title);
                    }
                }

                // A null or empty category list leaves the adapter with no pages. One
                // EmptyTabFragment with a blank title is added so the pager always has at least
                // one page.
                if(tabsAdapter.getItemCount() == 0)
                {
                    EmptyTabFragment tabFragment = new EmptyTabFragment();
                    tabsAdapter.fragments.add(tabFragment);
                    tabs.add("");
                }

                // The adapter is set before the mediator is attached, because TabLayoutMediator
                // creates tabs from the pager's current adapter.
                tabsFragment.viewPager.setAdapter(tabsAdapter);

                if(!tabs.isEmpty())
                    new TabLayoutMediator(tabsFragment.tabLayout, tabsFragment.viewPager, new TabTitleConfigurator(tabs, 0)).attach();

                // The bar is visible only with two or more tabs. For example, one category, or the
                // empty placeholder, gives one tab and hides the bar.
                if(tabsFragment.tabLayout.getTabCount() > 1)
                    tabsFragment.tabLayout.setVisibility(View.VISIBLE);
                else
                    tabsFragment.tabLayout.setVisibility(View.GONE);
            }
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="LOAD POST DETAIL">
    public TaskRunnable(app.muv.ArticleFragment.PostLoader postLoader, app.muv.ArticleFragment muvArticleFragment)
    {
        // Code 19 routes run() to loadPostDetails.
        this.type = 19;
        this.target = postLoader;
        this.argument = muvArticleFragment;
    }

    /**
     * The lookup and the hand-off sit in separate try blocks. A missing fragment or a failed
     * lookup therefore still posts a PostOpener with a null post, so the UI side always hears back
     * while detailFragment is alive.
     */
    private void loadPostDetails()
    {
        app.muv.ArticleFragment.PostLoader postLoader = (app.muv.ArticleFragment.PostLoader) target;
        app.muv.ArticleFragment detailFragment = (app.muv.ArticleFragment) argument;
        SavedPost post = null;

        try
        {
            // The lookup uses the loader's own fragment and its arguments' "post_id".
            // detailFragment is used only to reach an activity for the hand-off.
            app.muv.ArticleFragment loaderFragment = postLoader.fragmentRef.get();
            if(loaderFragment != null && loaderFragment.isAdded() && !loaderFragment.isRemoving())
                post = ((MyApplication) loaderFragment.requireContext().getApplicationContext()).getRepository().getPost(postLoader.arguments.getString("post_id"));
        }
        catch(Exception ignored)
        {
        }

        try
        {
            // post is null here when the loader's fragment was gone or the lookup threw. The
            // receiver must handle that case.
            if(detailFragment.isAdded() && !detailFragment.requireActivity().isFinishing())
                detailFragment.requireActivity().runOnUiThread(new PostOpener(postLoader, post));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="UPDATE FAV MARKER">
    public TaskRunnable(RelatedPostSheetFragment.SavedStateLoader savedStateLoader, SavedPost post)
    {
        // Code 20 routes run() to updateFavoriteIcon.
        this.type = 20;
        this.target = savedStateLoader;
        this.argument = post;
    }

    /**
     * A non-null post means the item is saved and gets the filled heart; null gets the outline
     * heart. Both are tinted white before being set on favoriteButton.
     */
    private void updateFavoriteIcon()
    {
        RelatedPostSheetFragment.SavedStateLoader savedStateLoader = (RelatedPostSheetFragment.SavedStateLoader) this.target;
        SavedPost post = (SavedPost) this.argument;

        try
        {
            RelatedPostSheetFragment relatedPostSheet = savedStateLoader.fragmentRef.get();
            if(relatedPostSheet != null)
            {
                // A sheet that is detached or being removed is skipped. requireContext() below
                // would throw for a detached fragment.
                if(!relatedPostSheet.isAdded() || relatedPostSheet.isRemoving())
                    return;

                Drawable favDrawable;

                if(post != null)
                    favDrawable = ContextCompat.getDrawable(relatedPostSheet.requireContext(), R.drawable.ic_favorite_24dp);
                else
                    favDrawable = ContextCompat.getDrawable(relatedPostSheet.requireContext(), R.drawable.ic_favorite_outline_24dp);

                // ContextCompat.getDrawable may return null. In that case the button keeps its
                // current image.
                if(favDrawable != null)
                {
                    // setTint works on this drawable instance, so the tint is applied before it is
                    // handed to the button.
                    favDrawable.setTint(ContextCompat.getColor(relatedPostSheet.requireContext(), android.R.color.white));
                    relatedPostSheet.favoriteButton.setImageDrawable(favDrawable);
                }
            }
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="LOAD FEED ENTRY">
    public TaskRunnable(EntryDetailFragment.DetailLoadTask detailLoadTask, EntryDetailFragment entryDetailFragment)
    {
        // Code 13 routes run() to loadFeedEntry.
        this.type = 13;
        this.target = detailLoadTask;
        this.argument = entryDetailFragment;
    }

    /**
     * Reads one feed entry by the loader's entryId directly through entryDao, then posts it
     * through a PostOpener. As in loadPostDetails, the two try blocks let a failed or skipped read
     * still post a null entry.
     */
    private void loadFeedEntry()
    {
        EntryDetailFragment.DetailLoadTask detailLoadTask = (EntryDetailFragment.DetailLoadTask) target;
        EntryDetailFragment entryDetailFragment = (EntryDetailFragment) argument;
        FeedEntry entry = null;

        try
        {
            EntryDetailFragment loaderFragment = detailLoadTask.fragmentRef.get();
            // Only isAdded is checked here, not isRemoving. A fragment that is being removed but
            // is still added still performs the read.
            if(loaderFragment != null && loaderFragment.isAdded())
            {
                AppRepository repository = ((MyApplication) loaderFragment.requireActivity().getApplicationContext()).getRepository();
                int entryId = detailLoadTask.entryId;
                // getById may give null for an unknown id, and that null is passed on to the UI as
                // is.
                entry = repository.database.entryDao().getById(entryId);
            }
        }
        catch(Exception ignored)
        {
        }

        try
        {
            // The hand-off depends on entryDetailFragment, not on the loader's fragment, so a live
            // receiver still gets a null entry when the read was skipped.
            if(entryDetailFragment.isAdded() && !entryDetailFragment.requireActivity().isFinishing())
                entryDetailFragment.requireActivity().runOnUiThread(new PostOpener(detailLoadTask, entry));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="ARTICLE LOADER">
    public TaskRunnable(EntryDetailFragment.ArticleLoader articleLoader, EntryDetailFragment entryDetailFragment)
    {
        // Code 14 routes run() to loadArticleEntry.
        this.type = 14;
        this.target = articleLoader;
        this.argument = entryDetailFragment;
    }

    /**
     * All fetching is delegated to the loader's fetchEntry(). This method only decides whether the
     * result reaches the UI.
     */
    private void loadArticleEntry()
    {
        EntryDetailFragment.ArticleLoader articleLoader = (EntryDetailFragment.ArticleLoader) target;
        EntryDetailFragment entryDetailFragment = (EntryDetailFragment) argument;
        FeedEntry entry = null;

        // Load and hand-off share one try block. If fetchEntry() throws, nothing is posted to the
        // UI, unlike the loaders that post null.
        try
        {
            entry = articleLoader.fetchEntry();
            if(entryDetailFragment.isAdded() && !entryDetailFragment.requireActivity().isFinishing())
                entryDetailFragment.requireActivity().runOnUiThread(new PostOpener(articleLoader, entry));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="MODULE LOADER">
    public TaskRunnable(EntryTabsFragment.FragmentRefHolder fragmentRefHolder, EntryTabsFragment entryTabsFragment)
    {
        // Code 15 routes run() to loadCategoryModules.
        this.type = 15;
        this.target = fragmentRefHolder;
        this.argument = entryTabsFragment;
    }

    /**
     * Loads all category modules from the repository and posts the list through a PostOpener keyed
     * by the holder. The list stays null when the holder's fragment is gone or the read throws.
     */
    private void loadCategoryModules()
    {
        EntryTabsFragment.FragmentRefHolder fragmentRefHolder = (EntryTabsFragment.FragmentRefHolder) target;
        EntryTabsFragment entryTabsFragment = (EntryTabsFragment) argument;
        List<CategoryModule> categoryModules = null;

        try
        {
            EntryTabsFragment loaderFragment = fragmentRefHolder.fragmentRef.get();

            // A fragment that is detached or being removed skips the read, but the hand-off below
            // can still deliver null.
            if(loaderFragment != null && loaderFragment.isAdded() && !loaderFragment.isRemoving())
                categoryModules = ((MyApplication) loaderFragment.requireContext().getApplicationContext()).getRepository().getCategoryModules();
        }
        catch(Exception ignored)
        {
        }

        try
        {
            // The receiving fragment is checked separately because it is passed as argument and
            // need not be the one behind the holder's reference.
            if(entryTabsFragment.isAdded() && !entryTabsFragment.requireActivity().isFinishing())
                entryTabsFragment.requireActivity().runOnUiThread(new PostOpener(fragmentRefHolder, categoryModules));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="BUILD DASH MEDIA ITEM">
    public TaskRunnable(ExoPostBaseActivity exoActivity, String contentId)
    {
        // Code 8 routes run() to buildDashMediaItem.
        this.type = 8;
        this.target = exoActivity;
        this.argument = contentId;
    }

    /**
     * Builds a Widevine DASH MediaItem for contentId. It reads a stream config from remote config,
     * either inline JSON or a URL to fetch, parses it with Gson, derives the license URL, and may
     * refine that URL through an auth POST before posting the item to the UI. Any failure, or a
     * config that parses to null, ends the job with nothing posted.
     */
    private void buildDashMediaItem()
    {
        ExoPostBaseActivity exoActivity = (ExoPostBaseActivity) target;
        String contentId = (String) argument;
        CookieManager cookieManager = ExoPostBaseActivity.cookieManager;

        try
        {
            // The remote config value may be a URL to fetch, an inline JSON object, or anything
            // else. Anything else is discarded below.
            String streamConfigJson = RemoteConfig.getInstance().getString("vtsd_json_or_url");

            if(!TextUtils.isEmpty(streamConfigJson))
            {
                // For the URL form the config is fetched with a blocking GET on the current
                // thread, through a client limited to one request at a time.
                if(streamConfigJson.startsWith("https://") || streamConfigJson.startsWith("http://"))
                {
                    OkHttpClient client = NetworkUtils.createClient(true, 30L, 30L);
                    client.dispatcher().setMaxRequests(1);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(streamConfigJson);
                    // Marks the request with this tag under the Object key, so it can be read back
                    // from the request or its call.
                    requestBuilder.tag(Object.class, "REFRESH_MEDIA_SOURCE");
                    requestBuilder.method("GET", null);
                    Response response = client.newCall(requestBuilder.build()).execute();

                    if(response.isSuccessful())
                    {
                        ResponseBody responseBody = response.body();
                        Objects.requireNonNull(responseBody);
                        streamConfigJson = responseBody.string();
                    }
                    else
                    {
                        // A non-success response closes the body and ends the job, so no item is
                        // built.
                        response.close();
                        return;
                    }
                }
                else if(!streamConfigJson.startsWith("{"))
                {
                    // Only text starting with "{" is kept as inline JSON. Other text is treated as
                    // no config.
                    streamConfigJson = "";
                }
            }
            else
            {
                streamConfigJson = "";
            }

            // Empty or unparsable JSON gives null or throws, and both paths skip building the
            // item.
            StreamConfig streamConfig = new Gson().fromJson(streamConfigJson, StreamConfig.class);
            if(streamConfig != null)
            {
                String licenseUrl = streamConfig.licenseUrl;

                // When the config's license URL carries the literal "ContentId=%s", that piece is
                // filled with the id. For example, contentId "42" turns "ContentId=%s" into
                // "ContentId=42", and the rest of the URL is untouched.
                if(!TextUtils.isEmpty(licenseUrl) && licenseUrl.startsWith("http") && licenseUrl.contains("ContentId=%s"))
                    licenseUrl = licenseUrl.replace("ContentId=%s", String.format(Locale.US, "ContentId=%s", contentId));

                // With authRequired set, an empty-form POST is sent to authUrl with the activity's
                // user agent and the config's auth token passed as header settings to the client.
                if(streamConfig.authRequired)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("x_user_agent", exoActivity.userAgent);

                    bundle.putString("x_auth", streamConfig.authToken);

                    OkHttpClient client = NetworkUtils.createHeaderClient(bundle);
                    client.dispatcher().setMaxRequests(1);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(streamConfig.authUrl);
                    requestBuilder.tag(Object.class, "REFRESH_MEDIA_SOURCE");
                    requestBuilder.method("POST", new FormBody.Builder().build());
                    Response response = client.newCall(requestBuilder.build()).execute();

                    // A failed auth call leaves licenseUrl as worked out above, and the item is
                    // still built with it.
                    if(response.isSuccessful())
                    {
                        ResponseBody responseBody = response.body();
                        Objects.requireNonNull(responseBody);
                        String bodyString = responseBody.string();
                        JSONObject json = new JSONObject(bodyString);
                        // responseKeys are used by position: index 0 names an object in the
                        // response, and indexes 1 and 2 name two string fields inside it. For
                        // example, keys ["a","b","c"] with body {"a":{"b":"x","c":"y"}} give "x"
                        // and "y".
                        List<String> keys = streamConfig.responseKeys;

                        JSONObject values = json.optJSONObject(keys.get(0));

                        if(values != null)
                        {
                            String firstValue = values.optString(keys.get(1));
                            String secondValue = values.optString(keys.get(2));
                            String format = streamConfig.licenseUrlFormat;

                            // The auth-based URL replaces the earlier one only when the format
                            // starts with "http" and both values are non-empty. Otherwise the
                            // earlier license URL is kept.
                            if(!TextUtils.isEmpty(format) && format.startsWith("http") &&
                                    !TextUtils.isEmpty(firstValue) && !TextUtils.isEmpty(secondValue))
                            {
                                // With a ContentId placeholder in the format, contentId fills the
                                // first %s and the two values fill the next two. For example, a
                                // format ending in "ContentId=%s&k=%s&t=%s" with "42", "x", "y"
                                // ends "ContentId=42&k=x&t=y".
                                if(format.contains("ContentId=%s"))
                                {
                                    licenseUrl = String.format(Locale.US, format, contentId, firstValue, secondValue);
                                }
                                else
                                {
                                    // Without that placeholder, only the two auth values are
                                    // filled in, in order.
                                    licenseUrl = String.format(Locale.US, format, firstValue, secondValue);
                                }
                            }
                        }
                    }
                }

                // The item is built as DASH with the Widevine DRM UUID and the license URL worked
                // out above. The source URL is passed through resolveUrl before parsing.
                MediaItem.Builder itemBuilder = new MediaItem.Builder();
                itemBuilder.setUri(Uri.parse(exoActivity.resolveUrl(exoActivity.sourceUrl)));
                itemBuilder.setMimeType("application/dash+xml");
                itemBuilder.setDrmUuid(C.WIDEVINE_UUID);
                itemBuilder.setDrmLicenseUri(licenseUrl);
                MediaItem mediaItem = itemBuilder.build();

                // The item is handed to the UI thread only while the activity is not finishing.
                // Otherwise the result is dropped.
                if(!exoActivity.isFinishing())
                    exoActivity.runOnUiThread(new PostOpener(exoActivity, mediaItem));
            }
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="SET UP PLAYER SOURCES">
    public TaskRunnable(ExoPostBaseActivity.MediaItemLoader mediaItemLoader, List<MediaItem> list)
    {
        // Code 9 routes run() to setUpPlayerSources.
        this.type = 9;
        this.target = mediaItemLoader;
        this.argument = list;
    }

    /**
     * Prepares the activity's player input. It picks a data source factory from the loader's
     * headers, copies the items into mediaList, chooses a start item by preferred quality, builds
     * a one-item playlist, and calls startPlayback. Any exception stops the job partway, possibly
     * after some activity fields were already set.
     */
    private void setUpPlayerSources()
    {
        ExoPostBaseActivity.MediaItemLoader mediaItemLoader = (ExoPostBaseActivity.MediaItemLoader) this.target;
        List<MediaItem> items = (List<MediaItem>) argument;
        // The index defaults to 0, so the first item plays when no quality label is set or none
        // matches.
        int activeQuality = 0;

        try
        {
            ExoPostBaseActivity exoActivity = mediaItemLoader.activityRef.get();

            if(exoActivity != null)
            {
                if(exoActivity.isFinishing())
                    return;

                // The loading view is hidden before setup, even if setup later fails.
                if(exoActivity.loadingView != null)
                    exoActivity.loadingView.setVisibility(View.GONE);

                // The loader's cookie replaces the activity's only when non-empty, so an empty
                // cookie keeps the one already stored.
                if(!TextUtils.isEmpty(mediaItemLoader.cookie))
                    exoActivity.cookie = mediaItemLoader.cookie;

                DataSource.Factory dataSourceFactory;

                // The plain ExoPlayer HTTP factory is used only when there is no referer, no
                // loader cookie and no extra headers. Any one of them switches to an OkHttp client
                // carrying them. The check uses the loader's cookie, not the one stored on the
                // activity.
                if(TextUtils.isEmpty(mediaItemLoader.referer) && TextUtils.isEmpty(mediaItemLoader.cookie) && exoActivity.headers.isEmpty())
                {
                    DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
                    httpDataSourceFactory.setUserAgent(mediaItemLoader.userAgent);
                    httpDataSourceFactory.setConnectTimeoutMs(8000);
                    httpDataSourceFactory.setReadTimeoutMs(8000);
                    httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

                    // DefaultDataSourceFactory wraps the HTTP factory so non-HTTP URIs, such as
                    // local files or content URIs, can also be opened. The null argument means no
                    // transfer listener is attached.
                    dataSourceFactory = new DefaultDataSourceFactory(exoActivity, null, httpDataSourceFactory);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("x_user_agent", mediaItemLoader.userAgent);
                    bundle.putString("x_referer", mediaItemLoader.referer);
                    bundle.putString("x_cookie", mediaItemLoader.cookie);

                    bundle.putStringArrayList("x_headers", exoActivity.headers);
                    OkHttpClient client = NetworkUtils.createHeaderClient(bundle);
                    // ClientSourceLoader.Factory serves media through the header-carrying OkHttp
                    // client built from the bundle above.
                    dataSourceFactory = new ClientSourceLoader.Factory(client);
                }

                // The chosen factory is stored on the activity for use when playback is set up.
                exoActivity.dataSourceFactory = dataSourceFactory;

                MediaItem currentMediaItem;

                if(items != null && !items.isEmpty())
                {
                    // mediaList is a new list, so it keeps its own order and size if the
                    // caller's list is changed later.
                    exoActivity.mediaList = new ArrayList<>();
                    exoActivity.mediaList.addAll(items);
                    // The quality label comes from the user's default preferences first. Remote
                    // config's value of the same key is used only when the user value is empty.
                    String currentQualityLabel = PreferenceManager.getDefaultSharedPreferences(exoActivity)
                            .getString("default_stream_quality", "");

                    if(TextUtils.isEmpty(currentQualityLabel))
                        currentQualityLabel = RemoteConfig.getInstance().getString("default_stream_quality");

                    if(!TextUtils.isEmpty(currentQualityLabel))
                    {
                        // Selects the first item whose local tag is a String equal to the label,
                        // ignoring case. For example, tags "480p", "720p", "1080p" with label
                        // "720P" give index 1. Items without a String tag are skipped.
                        for(int i = 0; i < items.size(); i++)
                        {
                            MediaItem.LocalConfiguration properties = items.get(i).localConfiguration;

                            if(properties != null)
                            {
                                Object tag = properties.tag;

                                if((tag instanceof String))
                                {
                                    String quality = (String) tag;

                                    if(!TextUtils.isEmpty(quality) && quality.equalsIgnoreCase(currentQualityLabel))
                                    {
                                        activeQuality = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // activeQuality is always a valid index here, because it is either 0 or an
                    // index from the loop over this non-empty list.
                    currentMediaItem = items.get(activeQuality);
                    exoActivity.playlist = new ArrayList<>();
                }
                else
                {
                    // With no items, a MediaItem for a fixed URL is built so the playlist still
                    // holds exactly one entry.
                    MediaItem.Builder itemBuilder = new MediaItem.Builder();
                    itemBuilder.setUri(Uri.parse("https://dummy.website/dfake.mp4"));

                    currentMediaItem = itemBuilder.build();
                    exoActivity.playlist = new ArrayList<>();
                }

                // After this line the playlist holds exactly one item: the chosen quality, or the
                // fixed-URL item.
                exoActivity.playlist.add(currentMediaItem);

                // When a player already exists, the playlist is replaced with buildPlaylist() and
                // the saved position is restored before startPlayback is called.
                if(exoActivity.player != null)
                {
                    exoActivity.playlist = exoActivity.buildPlaylist();
                    exoActivity.player.seekTo(exoActivity.resumePosition);
                }

                exoActivity.startPlayback();

                // A pending URL is opened only after startPlayback, and only when it is non-empty.
                if(!TextUtils.isEmpty(exoActivity.pendingUrl))
                    ExoPostBaseActivity.openPendingUrl(exoActivity);
            }
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="LOAD MUV FAVORITE STATE">
    public TaskRunnable(MuvPostDetailExoActivity muvPostDetailExoActivity, Bundle bundle)
    {
        // Code 10 routes run() to loadMuvFavoriteState.
        this.type = 10;
        this.target = muvPostDetailExoActivity;
        this.argument = bundle;
    }

    /**
     * Reads the saved post for the bundle's "post_id" and passes it, or null when none exists, to
     * MuvTabLoadTask on the UI thread. Unlike loadPostDetails, a read that throws also skips the
     * hand-off.
     */
    private void loadMuvFavoriteState()
    {
        MuvPostDetailExoActivity muvPostDetailExoActivity = (MuvPostDetailExoActivity) target;
        Bundle bundle = (Bundle) argument;

        SavedPost post = null;

        try
        {
            AppRepository repository = ((MyApplication) muvPostDetailExoActivity.getApplicationContext()).getRepository();
            post = repository.getPost(bundle.getString("post_id"));

            // The post is delivered only while the activity is not finishing.
            if(!muvPostDetailExoActivity.isFinishing())
                muvPostDetailExoActivity.runOnUiThread(new MuvTabLoadTask(post, muvPostDetailExoActivity));
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="TOGGLE SAVED POST">
    public TaskRunnable(VideoPostDetailExoActivity videoPostDetailExoActivity, Bundle bundle)
    {
        // Code 11 routes run() to toggleSavedPost.
        this.type = 11;
        this.target = videoPostDetailExoActivity;
        this.argument = bundle;
    }

    /**
     * Toggles the saved state of the bundle's post. An existing row with that id is deleted;
     * otherwise a new row is built from the bundle and inserted. The activity is then told to
     * refresh its save state.
     */
    private void toggleSavedPost()
    {
        VideoPostDetailExoActivity videoActivity = (VideoPostDetailExoActivity) target;
        Bundle bundle = (Bundle) argument;

        try
        {
            AppRepository repository = ((MyApplication) videoActivity.getApplicationContext()).getRepository();
            String savedPostId = bundle.getString("post_id");

            // Existence decides the branch. Calling this twice in a row saves and then removes the
            // same post.
            if(repository.getSavedPost(savedPostId) != null)
            {
                repository.database.savedPostDao().deleteById(savedPostId);
            }
            else
            {
                SavedPost post = new SavedPost();
                post.postId = savedPostId;
                // Missing string extras default to "", except format, which has no default and may
                // be stored as null. A missing date_millis is stored as 0.
                post.title = bundle.getString("title", "");
                post.date = bundle.getString("date", "");
                post.dateMillis = bundle.getLong("date_millis");
                post.content = bundle.getString("content", "");
                post.format = bundle.getString("format");
                post.posta = bundle.getString("posta", "");
                post.thumb = bundle.getString("thumb", "");
                post.thumbFull = bundle.getString("thumbFull", "");
                post.videoUrl = bundle.getString("videoUrl", "");
                post.streamData = bundle.getString("x_stream_data", "");
                post.blogUrl = bundle.getString("b_url", "");
                post.categories = bundle.getString("b_categories", "");
                post.tags = bundle.getString("b_tags", "");
                // The boolean extra is stored as an int flag: 1 for true, and 0 for false or
                // missing.
                post.isIframe = bundle.getBoolean("is_iframe") ? 1 : 0;
                // savedAt records the moment of saving in epoch milliseconds from the device
                // clock.
                post.savedAt = System.currentTimeMillis();
                repository.database.savedPostDao().insert(post);
            }

            // This runs after either branch, and it passes the activity's favoritePostBundle
            // rather than this job's bundle argument.
            videoActivity.updateSaveState(videoActivity.favoritePostBundle);
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="SET ARTICLE">
    public TaskRunnable(ArticleFragment articleFragment, String pageHtml)
    {
        // Code 12 routes run() to loadArticle.
        this.type = 12;
        this.target = articleFragment;
        this.argument = pageHtml;
    }

    /**
     * Loads the given HTML into the fragment's WebView, using the page URL's scheme and host as
     * the base so relative links in the HTML resolve against that site.
     */
    private void loadArticle()
    {
        ArticleFragment articleFragment = (ArticleFragment) target;
        String pageHtml = (String) argument;

        String baseUrl = null;

        try
        {
            // The base keeps only protocol and host. The path, query and any port are dropped. A
            // null or malformed pageUrl throws here, leaving baseUrl null, and the HTML still
            // loads with no base.
            URL url = new URL(articleFragment.pageUrl);
            baseUrl = url.getProtocol() + "://" + url.getHost();
        }
        catch(Exception ignored)
        {
        }

        try
        {
            // The HTML is declared as UTF-8 text/html with no history URL. It touches the WebView
            // directly, so the caller must run this where view access is allowed.
            articleFragment.webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html", "UTF-8", null);
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="RESET MODULE STATE">
    public TaskRunnable(Context context, AppRepository repository)
    {
        // Code 6 routes run() to resetModuleState.
        this.type = 6;
        this.target = context;
        this.argument = repository;
    }

    /**
     * Clears all module configuration. It empties the API base URL and access token, resets every
     * pagination token to "" and page number to 1, clears refresh and loading flags (including
     * per-item keys), deletes module data tables, and then runs an ActivityRetryTask. A failure at
     * any step skips all later steps.
     */
    private void resetModuleState()
    {
        Context context = (Context) this.target;
        AppRepository repository = (AppRepository) argument;

        try
        {
            //API URL-RELATED CONFIGS
            AppPrefs.setModuleApiBaseUrl(context, "");

            //AUTH-RELATED CONFIGS
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("auth_access_token", "").apply();

            //API TOKEN/PAGES RELATED CONFIGS
            AppPrefs.setBloggerVideoNextPageTokenSearch(context, "");
            // Page numbers reset to 1 and next-page tokens to "", so the next search or related
            // load starts from the first page.
            AppPrefs.setWpVideoPageNumberSearch(context, 1);

            AppPrefs.setBloggerMubNextPageTokenSearch(context, "");
            AppPrefs.setWpMubPageNumberSearch(context, 1);

            AppPrefs.setBloggerMuvNextPageTokenSearch(context, "");
            AppPrefs.setWpMuvPageNumberSearch(context, 1);

            AppPrefs.setBloggerVideoNextPageTokenRelated(context, "");
            AppPrefs.setWpVideoPageNumberRelated(context, 1);

            AppPrefs.setBloggerMubNextPageTokenRelated(context, "");
            AppPrefs.setWpMubPageNumberRelated(context, 1);

            AppPrefs.setBloggerMuvNextPageTokenRelated(context, "");
            AppPrefs.setWpMuvPageNumberRelated(context, 1);

            AppPrefs.setBloggerNextPageTokenRelated(context, "");
            AppPrefs.setWordpressPageNumberRelated(context, 1);

            // These refresh flags are set to false so the recent and saved lists are marked as not
            // refreshed.
            AppPrefs.setRecentVideoRefreshed(context, false);
            AppPrefs.setSavedVideoRefreshed(context, false);
            AppPrefs.setRecentMubRefreshed(context, false);
            AppPrefs.setSavedMubRefreshed(context, false);
            AppPrefs.setRecentMuvRefreshed(context, false);
            AppPrefs.setSavedMuvRefreshed(context, false);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_youtube_kinds_updated", false).apply();

            //YOUTUBE PAGINATION
            AppPrefs.setYoutubeNextPageToken(context, "");
            AppPrefs.setYoutubeSearchingFlag(context, false);

            // The per-item keys are cleared by reading ids from the tables before those tables are
            // wiped below. After deleteAll(), those ids could no longer be found.
            List<SubModuleEntry> subModuleEntries = repository.database.subModuleDao().getByType("sub_module_video");
            if(subModuleEntries != null && !subModuleEntries.isEmpty())
            {
                for(SubModuleEntry entry : subModuleEntries)
                {
                    int id = entry.id;
                    AppPrefs.setBloggerVideoNextPageToken(context, id, "");
                    AppPrefs.setWpVideoPageNumber(context, id, 1);
                    AppPrefs.setCurrentVideoPageLoading(context, id, false);
                }
            }
            List<SubModuleEntry> subModuleYtEntries = repository.database.subModuleDao().getByType("sub_module_youtube");
            if(subModuleYtEntries != null && !subModuleYtEntries.isEmpty())
            {
                for(SubModuleEntry entry : subModuleYtEntries)
                {
                    int id = entry.id;
                    AppPrefs.setIndexedYoutubeNextPageToken(context, id, "");
                    AppPrefs.setYoutubeSearching(context, id, false);
                }
            }

            // Mub keys use each category's moduleId, while the Muv loop below uses the category's
            // own id. The key must match what the readers of these preferences use.
            List<MubCategory> mubEntries = repository.database.mubCategoryDao().getAll();
            if(mubEntries != null && !mubEntries.isEmpty())
            {
                for(MubCategory entry : mubEntries)
                {
                    int id = entry.moduleId;
                    AppPrefs.setBloggerMubNextPageToken(context, id, "");
                    AppPrefs.setWpMubPageNumber(context, id, 1);
                    AppPrefs.setCurrentMubPageLoading(context, id, false);
                }
            }

            List<MuvCategory> muvEntries = repository.database.muvCategoryDao().getAll();
            if(muvEntries != null && !muvEntries.isEmpty())
            {
                for(MuvCategory entry : muvEntries)
                {
                    int id = entry.id;
                    AppPrefs.setBloggerMuvNextPageToken(context, id, "");
                    AppPrefs.setWpMuvPageNumber(context, id, 1);
                    AppPrefs.setCurrentMuvPageLoading(context, id, false);
                }
            }

            //DEEP LINKS
            RssFeed rssFeed = repository.database.feedDao().findByUrl("https://deeplink.co2.fake");
            // Entries of this deep-link feed are deleted by its id before feedDao().deleteAll()
            // removes the feed row that supplies that id.
            if(rssFeed != null)
            {
                int feedId = rssFeed.id;
                repository.database.entryDao().deleteByFeedId(feedId);
            }

            // Deletion runs table by table without a shared transaction, so an exception partway
            // leaves the remaining tables intact.
            repository.database.feedDao().deleteAll();
            repository.database.moduleDao().deleteAll();
            repository.deleteRecentVideoEntries();
            repository.database.videoDao().deleteAll();
            repository.database.mubPostDao().deleteAll();
            repository.database.muvPostDao().deleteAll();
            repository.deleteRecentMubEntries();
            repository.database.videoPostDao().deleteAll();
            repository.database.subModuleDao().deleteAll();
            repository.deleteRecentMuvEntries();
            repository.database.youtubeKindDao().deleteAll();
            repository.deleteSavedRelatedPostsEntries();

            // The pool runs the single ActivityRetryTask. shutdown() lets that queued task finish
            // but accepts no new ones, so the threads end afterwards.
            ExecutorService executor = Executors.newFixedThreadPool(3);
            executor.execute(new ActivityRetryTask(context));
            executor.shutdown();
        }
        catch(Exception ignored)
        {
        }
    }
    //</editor-fold>

    //<editor-fold desc="OPEN DEEP LINK">
    public TaskRunnable(DeepLinkActivity.DeepLinkLoader deepLinkLoader, Bundle bundle)
    {
        // Code 7 routes run() to openDeepLink.
        this.type = 7;
        this.target = deepLinkLoader;
        this.argument = bundle;
    }

    /**
     * Routes a resolved deep link. A non-empty bundle opens a post screen, or a YouTube trailer or
     * home for a disabled Muv module. An empty bundle for a plain link opens the URL in a browser
     * or YouTube. Any other case, or any exception, goes home.
     */
    private void openDeepLink()
    {
        DeepLinkActivity.DeepLinkLoader deepLinkLoader = (DeepLinkActivity.DeepLinkLoader) target;
        Bundle bundle = (Bundle) argument;

        // This read is outside the try. If the activity is gone or finishing, the method does
        // nothing.
        DeepLinkActivity deepLinkActivity = deepLinkLoader.activityRef.get();

        if(deepLinkActivity != null && !deepLinkActivity.isFinishing())
        {
            // The progress bar is hidden before routing, whichever branch is taken.
            if(deepLinkActivity.progressBar != null)
                deepLinkActivity.progressBar.setVisibility(View.GONE);

            try
            {
                if(bundle != null && !bundle.isEmpty())
                {
                    // A Muv post is opened only when that module is enabled. Otherwise only its
                    // "trela" value can be used, and only if it is a YouTube URL.
                    if(bundle.getBoolean("is_muv", false) && !AppPrefs.isMuvModuleEnabled(deepLinkActivity))
                    {
                        String trela = bundle.getString("trela", "");

                        if(!TextUtils.isEmpty(trela) && AppUtils.isYoutubeUrl(trela))
                            AppUtils.openYoutube(deepLinkActivity, AppUtils.extractYoutubeId(trela), 0);
                        else
                            deepLinkActivity.goHome(deepLinkActivity);
                    }
                    else
                    {
                        String postFormat = bundle.getString("format", "");
                        String videoUrl = bundle.getString("videoUrl", "");
                        boolean isWeb = bundle.getBoolean("is_web", false);
                        boolean isIframe = bundle.getBoolean("is_iframe", false);

                        Class<?> launchClass = null;

                        Intent launchIntent = new Intent();
                        // The whole bundle travels as "i_bundle", and "is_go_home" is set for
                        // every target chosen below.
                        launchIntent.putExtra("i_bundle", bundle);
                        launchIntent.putExtra("is_go_home", true);

                        if(deepLinkLoader.isModuleLink || deepLinkLoader.isSubModuleLink)
                        {
                            // Video posts pick a player by flags. Neither web nor iframe selects
                            // the Exo player; otherwise a YouTube videoUrl selects the YouTube
                            // screen and any other URL the web screen. For example, is_iframe true
                            // with a YouTube URL opens PostDetailYoutubeActivity.
                            if(postFormat.equalsIgnoreCase("video"))
                                launchClass = !isWeb && !isIframe ? PostDetailExoActivity.class : AppUtils.isYoutubeUrl(videoUrl) ? PostDetailYoutubeActivity.class : PostDetailWebActivity.class;
                            else
                                launchClass = PostDetailActivity.class;
                        }
                        else
                        {
                            // Links that are neither module nor sub-module links open as a single
                            // feed entry.
                            launchIntent.putExtra("is_single_layout", true);
                            launchClass = EntryDetailActivity.class;
                        }

                        launchIntent.setClass(deepLinkActivity, launchClass);
                        deepLinkActivity.startActivity(launchIntent);
                        // The deep-link activity finishes right after starting the target, so back
                        // navigation skips it.
                        deepLinkActivity.finish();
                    }
                }
                else if(!deepLinkLoader.isModuleLink && !deepLinkLoader.isSubModuleLink)
                {
                    if(!AppUtils.isYoutubeUrl(deepLinkLoader.url))
                    {
                        // The app config decides between the in-app browser and an external one.
                        boolean isInApp = AppConfig.isUseCustomWebview();

                        if(isInApp)
                            AppUtils.openInAppBrowser(deepLinkActivity, deepLinkLoader.url);
                        else
                            AppUtils.openInBrowser(deepLinkActivity, deepLinkLoader.url);
                    }
                    else
                    {
                        AppUtils.openYoutube(deepLinkActivity, AppUtils.extractYoutubeId(deepLinkLoader.url), 0);
                    }
                }
                else
                    deepLinkActivity.goHome(deepLinkActivity);
            }
            catch(Exception e)
            {
                // Any exception during routing falls back to the home screen.
                deepLinkActivity.goHome(deepLinkActivity);
            }
        }
    }
    //</editor-fold>
}
