/*
 * Runs four independent passes in order: feeds, video, mub and muv. Each pass reads its JSON,
 * compares its version with the one stored in AppPrefs and builds entity lists in memory. It then
 * swaps the tables in one Room transaction and only afterwards records the version. Because the
 * pref is written last, a transaction that throws leaves the old version in place, and the pass
 * runs again on the next call.
 */
package data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.category.MubCategory;
import app.category.MuvCategory;
import app.config.AppPrefs;
import app.model.RssFeed;
import model.CategoryModule;
import modules.SubModuleEntry;

/**
 * Stores the module definitions of the remote settings (module_feeds_json, module_video_json,
 * module_mub_json, module_muv_json; README "Module definitions") in the database. A definition
 * whose "version" equals the stored module_*_json_version pref is skipped; otherwise its rows
 * replace the old ones, with the content fetched for them, and the pref takes the new version.
 */
public final class ModuleLoader {

    /**
     * Blocks on the database: call it off the main thread. A definition that is missing or does
     * not parse is skipped and leaves its rows and pref as they were.
     */
    public static void loadModules(Context context) {
        // The database comes from the application's repository, so the application context must be
        // MyApplication or the cast throws.
        AppDatabase database = ((MyApplication) context.getApplicationContext()).getRepository().database;
        RemoteConfig config = RemoteConfig.getInstance();

        JSONObject feeds = read(config.getString("module_feeds_json"));
        // Any difference in the version string reloads the rows, whether the new version is higher
        // or lower; only an equal string skips the pass.
        if (feeds != null && !feeds.optString("version").equals(AppPrefs.getFeedsJsonVersion(context))) {
            List<RssFeed> feedList = new ArrayList<>();
            // array() turns a missing categories key into an empty array, so the loop runs zero
            // times instead of failing.
            JSONArray categories = array(feeds, "categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                // A category entry that is not an object comes back as null; array() then yields
                // no feeds, so that entry is skipped.
                JSONArray items = array(category, "feeds");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    RssFeed feed = new RssFeed();
                    feed.id = item.optInt("id");
                    // categoryId comes from the enclosing category, which ties each feed to the
                    // group it was listed under. Example: a feed with id 7 inside category 3 is
                    // stored with id 7 and categoryId 3.
                    feed.categoryId = category.optInt("id");
                    feed.title = item.optString("title");
                    feed.url = item.optString("url");
                    feed.link = item.optString("link");
                    feed.imageUrl = item.optString("image_url");
                    feed.numEntries = item.optInt("num_entries");
                    feed.urlProtocol = item.optString("url_protocol");
                    // Each feed gets a new list, filled from url_remove in order. A missing key
                    // leaves it empty rather than null.
                    feed.urlRemove = new ArrayList<>();
                    JSONArray remove = array(item, "url_remove");
                    for (int k = 0; k < remove.length(); k++) {
                        feed.urlRemove.add(remove.optString(k));
                    }
                    feed.cssQuery = item.optString("css_query");
                    feed.removeCssQuery = item.optString("remove_css_query");
                    feedList.add(feed);
                }
            }
            List<CategoryModule> tabs = new ArrayList<>();
            JSONArray modules = array(feeds, "modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject item = modules.optJSONObject(i);
                CategoryModule tab = new CategoryModule();
                // A module without an id takes its 1-based position, so the third entry (i = 2)
                // gets id 3. sortOrder always keeps the 0-based position, so the tabs read back in
                // JSON order.
                tab.id = item.optInt("id", i + 1);
                tab.sortOrder = i;
                tab.title = item.optString("title");
                tab.feedId = item.optInt("feed_id");
                tab.catId = item.optInt("cat_id");
                tab.isCategory = item.optBoolean("is_category");
                tab.isRefreshCategory = item.optBoolean("is_refresh_category");
                tabs.add(tab);
            }
            // Deleting and inserting in one transaction means readers see either the old feeds and
            // tabs or the new ones, never an empty table in between. A definition with no modules
            // still clears the old tabs.
            database.runInTransaction(() -> {
                database.feedDao().deleteAll();
                database.feedDao().insertAll(feedList);
                database.moduleDao().deleteAll();
                database.moduleDao().insertAll(tabs);
            });
            // Written only after the transaction returns, so an interrupted update is retried on
            // the next call.
            AppPrefs.setFeedsJsonVersion(context, feeds.optString("version"));
        }

        JSONObject video = read(config.getString("module_video_json"));
        if (video != null && !video.optString("version").equals(AppPrefs.getVideoJsonVersion(context))) {
            List<SubModuleEntry> subModules = new ArrayList<>();
            JSONArray items = array(video, "sub_modules");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                SubModuleEntry subModule = new SubModuleEntry();
                subModule.id = item.optInt("id");
                // sortOrder is the item's position in sub_modules, whatever its id.
                subModule.sortOrder = i;
                subModule.type = item.optString("type");
                subModule.title = item.optString("title");
                // The item's source and api_url fall back to the video definition's top-level
                // values when the item omits them.
                subModule.source = item.optString("source", video.optString("source"));
                subModule.apiUrl = item.optString("api_url", video.optString("api_url"));
                subModule.categoryId = item.optString("category_id");
                subModule.uniqueId = item.optString("unique_id");
                subModule.isChannel = item.optInt("is_channel", 1);
                subModules.add(subModule);
            }
            // Besides replacing the sub-modules, the transaction empties the youtube kind, video
            // post and video tables, so no cached rows outlive the definition they belonged to.
            database.runInTransaction(() -> {
                database.subModuleDao().deleteAll();
                database.subModuleDao().insertAll(subModules);
                database.youtubeKindDao().deleteAll();
                database.videoPostDao().deleteAll();
                database.videoDao().deleteAll();
            });
            // the channels' and playlists' details are fetched again
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_youtube_kinds_updated", false).apply();
            AppPrefs.setVideoJsonVersion(context, video.optString("version"));
        }

        JSONObject mub = read(config.getString("module_mub_json"));
        if (mub != null && !mub.optString("version").equals(AppPrefs.getMubJsonVersion(context))) {
            List<MubCategory> categories = new ArrayList<>();
            JSONArray items = array(mub, "categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                MubCategory category = new MubCategory();
                // Mub categories keep module_id as a separate field. Muv categories below use
                // module_id as their id as well.
                category.moduleId = item.optInt("module_id");
                category.sortOrder = i;
                category.categoryId = item.optString("category_id");
                category.title = item.optString("title");
                category.layoutType = item.optInt("layout_type");
                category.source = item.optString("source", mub.optString("source"));
                category.apiUrl = item.optString("api_url", mub.optString("api_url"));
                categories.add(category);
            }
            database.runInTransaction(() -> {
                database.mubCategoryDao().deleteAll();
                database.mubCategoryDao().insertAll(categories);
                // Mub posts of every category are removed, so each list loads from empty after a
                // definition change.
                database.mubPostDao().deleteAll();
            });
            AppPrefs.setMubJsonVersion(context, mub.optString("version"));
        }

        JSONObject muv = read(config.getString("module_muv_json"));
        if (muv != null && !muv.optString("version").equals(AppPrefs.getMuvJsonVersion(context))) {
            List<MuvCategory> categories = new ArrayList<>();
            JSONArray items = array(muv, "categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                MuvCategory category = new MuvCategory();
                // Both id and moduleId take the item's module_id, the number that
                // MuvPostListViewModel puts into its work names. Two items with the same module_id
                // therefore share one id.
                category.id = item.optInt("module_id");
                category.moduleId = category.id;
                category.sortOrder = i;
                category.categoryId = item.optString("category_id");
                category.title = item.optString("title");
                category.source = item.optString("source", muv.optString("source"));
                category.apiUrl = item.optString("api_url", muv.optString("api_url"));
                categories.add(category);
            }
            database.runInTransaction(() -> {
                database.muvCategoryDao().deleteAll();
                database.muvCategoryDao().insertAll(categories);
                // Cached muv posts are cleared together with their categories, in the same
                // transaction.
                database.muvPostDao().deleteAll();
            });
            // Set only after the muv rows are replaced; until then, each call compares against the
            // previous version.
            AppPrefs.setMuvJsonVersion(context, muv.optString("version"));
        }
    }

    /** The JSON object, or null when the text is empty or does not parse. */
    private static JSONObject read(String json) {
        // A null or empty config string counts as a missing definition and is never parsed.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The named array, or an empty one. */
    private static JSONArray array(JSONObject object, String name) {
        // Also accepts a null object, which lets a nested loop read a missing or non-object parent
        // as empty.
        JSONArray array = object != null ? object.optJSONArray(name) : null;
        return array != null ? array : new JSONArray();
    }
}
