/*
 * Stores the app's settings and state in the default SharedPreferences, with a typed static getter
 * and setter for each key. Every write goes through one of three put helpers that call apply.
 * apply changes the in-memory values at once and saves to disk in the background, so a read
 * straight after a write already sees the new value. Per-item keys are built by appending an id to
 * a fixed prefix, which gives each feed, category, module or YouTube kind its own slot. Getters
 * supply a default for an absent key, so no getter returns null for a missing string.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and state in the default SharedPreferences. The listeners react to the keys
 * written here (theme_app, entry_layout_type, toolbar_clicked, module_*_json_version, ...), so a
 * value that must be noticed each time it is written changes on every write.
 */
public final class AppPrefs {

    /**
     * Looked up on every call rather than held in a field. Because the default preferences are one
     * file per app, every method here reads and writes the same store.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putString(Context context, String key, String value) {
        // apply reports no failure, so code that needs the value on disk before it goes on cannot
        // learn that from these helpers.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The store keeps only a weak reference to the listener. The caller must hold its own
        // reference, or the listener may stop being called. Pair each register call with
        // unregisterPreferenceListener.
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Display

    /** "LIGHT" unless the theme dialog stored another key of ThemeUtils. */
    public static String getAppTheme(Context context) {
        return prefs(context).getString("theme_app", "LIGHT");
    }

    /** layout_type_compact, layout_type_grid or layout_type_large. */
    public static String getEntryLayoutType(Context context) {
        return prefs(context).getString("entry_layout_type", "layout_type_compact");
    }

    public static void setLayoutType(Context context, String layoutType) {
        // Writes the key that getEntryLayoutType reads. The value is not checked against the three
        // layout names, so any string is stored and read back as given.
        putString(context, "entry_layout_type", layoutType);
    }

    /** Index "0" to "4" into pref_font_size_titles; "2" is the middle size. */
    public static String getEntryDetailFontSize(Context context) {
        return prefs(context).getString("entry_detail_font_size", "2");
    }

    public static void setEntryDetailFontSize(Context context, String fontSize) {
        // Stored as text, and the value is not checked, so an index outside the listed range is
        // kept as given.
        putString(context, "entry_detail_font_size", fontSize);
    }

    /** The user's choice; until there is one, the remote default. */
    public static boolean isShowMuvTitle(Context context) {
        // The remote flag is read on every call, because it is the argument, but its value counts
        // only while is_show_muv_title is unset. After the user stores a value, later changes to
        // the remote flag no longer show.
        return prefs(context).getBoolean("is_show_muv_title", AppConfig.isShowMuvTitle());
    }

    public static boolean isMuvModuleEnabled(Context context) {
        // Defaults to off, so the module stays disabled until true is stored under
        // enable_muv_module.
        return prefs(context).getBoolean("enable_muv_module", false);
    }

    public static void setNavigationSelectedItem(Context context, int itemId) {
        putInt(context, "navigation_selected_item", itemId);
    }

    /** Flips the value, so every tap on the toolbar reaches the listeners. */
    public static void toggleToolbarClicked(Context context) {
        // Example: a stored false, or no value yet, writes true, and the next call writes false.
        // The value always differs from the last one, so the listeners hear every call.
        putBoolean(context, "toolbar_clicked", !prefs(context).getBoolean("toolbar_clicked", false));
    }

    // Ads, premium and subscription. Only the app's own flows write these.

    /** A subscriber sees no ads anywhere. */
    public static boolean hasSubscription(Context context) {
        // Defaults to false, so only a stored true counts as subscribed. AppConfig's native-ad
        // switches, isAdFree and isRemoveAds all read this one key.
        return prefs(context).getBoolean("has_subscription", false);
    }

    /** Set when an ad was watched for the post about to open; a post switch clears it. */
    public static boolean hasPremium(Context context) {
        return prefs(context).getBoolean("has_premium", false);
    }

    public static void setHasPremium(Context context, boolean hasPremium) {
        // Writes the flag that hasPremium reads. Nothing here resets it on its own, so clearing it
        // is up to the caller.
        putBoolean(context, "has_premium", hasPremium);
    }

    /** Set when an interstitial shown before a list's pending item has closed. */
    public static void setInterstitialClosed(Context context, boolean closed) {
        putBoolean(context, "is_interstitial_closed", closed);
    }

    public static boolean isTemporaryHideBanner(Context context) {
        // Defaults to false, so banners are not hidden unless something stored true.
        return prefs(context).getBoolean("is_temporary_hide_banner", false);
    }

    /** The value is a fresh id each time, so the listeners hear every open and close. */
    public static void setOnRewardedAdOpened(Context context, String uuid) {
        putString(context, "on_rewarded_ad_opened", uuid);
    }

    public static void setOnRewardedAdClosed(Context context, String uuid) {
        // Uses the same scheme as the opened key. A fresh value on each call is what lets every
        // close reach the listeners; passing the same string twice in a row would be heard only
        // once.
        putString(context, "on_rewarded_ad_closed", uuid);
    }

    public static boolean isSafeCountry(Context context) {
        // Defaults to false, so until true is stored every country counts as not safe, and
        // AppConfig's unsafe-word filter applies.
        return prefs(context).getBoolean("is_safe_country", false);
    }

    // Feeds: last position and refreshed flag per feed and per category

    public static int getFeedLastPosition(Context context, int feedId) {
        // The key is the prefix plus the id: feed 7 reads feed_last_position_7. An absent key
        // gives 0, the top of the list.
        return prefs(context).getInt("feed_last_position_" + feedId, 0);
    }

    public static void setFeedLastPosition(Context context, int feedId, int position) {
        putInt(context, "feed_last_position_" + feedId, position);
    }

    public static int getCategoryLastPosition(Context context, int categoryId) {
        // Categories use their own prefix, so a feed and a category with the same id never share a
        // slot.
        return prefs(context).getInt("category_last_position_" + categoryId, 0);
    }

    public static void setCategoryLastPosition(Context context, int categoryId, int position) {
        putInt(context, "category_last_position_" + categoryId, position);
    }

    public static boolean isFeedRefreshed(Context context, int feedId) {
        // False until set, so a feed that has not been loaded since install counts as not
        // refreshed.
        return prefs(context).getBoolean("is_feed_refreshed_" + feedId, false);
    }

    public static void setFeedRefreshed(Context context, int feedId, boolean refreshed) {
        putBoolean(context, "is_feed_refreshed_" + feedId, refreshed);
    }

    public static boolean isCategoryRefreshed(Context context, int categoryId) {
        return prefs(context).getBoolean("is_category_refreshed_" + categoryId, false);
    }

    public static void setCategoryRefreshed(Context context, int categoryId, boolean refreshed) {
        putBoolean(context, "is_category_refreshed_" + categoryId, refreshed);
    }

    // Recent and saved lists: set once their table was filled

    public static void setRecentVideoRefreshed(Context context, boolean refreshed) {
        // These keys carry no module id, so each flag covers its whole recent or saved list at
        // once.
        putBoolean(context, "is_recent_video_refreshed", refreshed);
    }

    public static void setSavedVideoRefreshed(Context context, boolean refreshed) {
        putBoolean(context, "is_saved_video_refreshed", refreshed);
    }

    public static void setRecentMubRefreshed(Context context, boolean refreshed) {
        putBoolean(context, "is_recent_mub_refreshed", refreshed);
    }

    public static void setSavedMubRefreshed(Context context, boolean refreshed) {
        putBoolean(context, "is_saved_mub_refreshed", refreshed);
    }

    public static void setRecentMuvRefreshed(Context context, boolean refreshed) {
        putBoolean(context, "is_recent_muv_refreshed", refreshed);
    }

    public static void setSavedMuvRefreshed(Context context, boolean refreshed) {
        putBoolean(context, "is_saved_muv_refreshed", refreshed);
    }

    // Module definitions

    public static String getFeedsJsonVersion(Context context) {
        // "" until a version is stored, so any non-empty version differs from the start state.
        return prefs(context).getString("module_feeds_json_version", "");
    }

    public static void setFeedsJsonVersion(Context context, String version) {
        // Storing a new version changes the key, which is what the listeners watching
        // module_*_json_version react to. Storing the same version again notifies no one.
        putString(context, "module_feeds_json_version", version);
    }

    public static String getVideoJsonVersion(Context context) {
        return prefs(context).getString("module_video_json_version", "");
    }

    public static void setVideoJsonVersion(Context context, String version) {
        putString(context, "module_video_json_version", version);
    }

    public static String getMubJsonVersion(Context context) {
        return prefs(context).getString("module_mub_json_version", "");
    }

    public static void setMubJsonVersion(Context context, String version) {
        putString(context, "module_mub_json_version", version);
    }

    public static String getMuvJsonVersion(Context context) {
        return prefs(context).getString("module_muv_json_version", "");
    }

    public static void setMuvJsonVersion(Context context, String version) {
        putString(context, "module_muv_json_version", version);
    }

    public static void setModuleApiBaseUrl(Context context, String url) {
        // Stored as given, with no check of its form.
        putString(context, "module_api_base_url", url);
    }

    // Paging: Blogger page tokens, WordPress page numbers and YouTube page tokens, per module (id),
    // for search and for the related lists. The page workers read them under these keys.

    public static void setBloggerVideoNextPageToken(Context context, int moduleId, String token) {
        // The key appends the module id: module 3 writes blogger_video_next_page_token_3.
        // getBloggerVideoNextPageToken reads it back, with "" meaning the first page.
        putString(context, "blogger_video_next_page_token_" + moduleId, token);
    }

    public static void setWpVideoPageNumber(Context context, int moduleId, int page) {
        // The matching getter defaults to 1, so storing 1 and storing nothing read back the same.
        putInt(context, "wp_video_page_number_" + moduleId, page);
    }

    public static void setCurrentVideoPageLoading(Context context, int moduleId, boolean loading) {
        // Keyed per module like the tokens, so loads in different modules keep separate flags.
        putBoolean(context, "is_video_page_loading_" + moduleId, loading);
    }

    public static void setBloggerMubNextPageToken(Context context, int moduleId, String token) {
        putString(context, "blogger_mub_next_page_token_" + moduleId, token);
    }

    public static void setWpMubPageNumber(Context context, int moduleId, int page) {
        putInt(context, "wp_mub_page_number_" + moduleId, page);
    }

    public static void setCurrentMubPageLoading(Context context, int moduleId, boolean loading) {
        putBoolean(context, "is_mub_page_loading_" + moduleId, loading);
    }

    public static void setBloggerMuvNextPageToken(Context context, int moduleId, String token) {
        putString(context, "blogger_muv_next_page_token_" + moduleId, token);
    }

    public static void setWpMuvPageNumber(Context context, int moduleId, int page) {
        putInt(context, "wp_muv_page_number_" + moduleId, page);
    }

    public static void setCurrentMuvPageLoading(Context context, int moduleId, boolean loading) {
        putBoolean(context, "is_muv_page_loading_" + moduleId, loading);
    }

    public static void setBloggerVideoNextPageTokenSearch(Context context, String token) {
        // Search keys carry no module id, so all modules of the same kind share one search paging
        // state.
        putString(context, "blogger_video_next_page_token_search", token);
    }

    public static void setWpVideoPageNumberSearch(Context context, int page) {
        putInt(context, "wp_video_page_number_search", page);
    }

    public static void setBloggerMubNextPageTokenSearch(Context context, String token) {
        putString(context, "blogger_mub_next_page_token_search", token);
    }

    public static void setWpMubPageNumberSearch(Context context, int page) {
        putInt(context, "wp_mub_page_number_search", page);
    }

    public static void setBloggerMuvNextPageTokenSearch(Context context, String token) {
        putString(context, "blogger_muv_next_page_token_search", token);
    }

    public static void setWpMuvPageNumberSearch(Context context, int page) {
        putInt(context, "wp_muv_page_number_search", page);
    }

    public static void setBloggerNextPageTokenRelated(Context context, String token) {
        // blogger_next_page_token_related and wp_page_number_related have no kind in their names,
        // so they stay separate from the video, mub and muv related keys below.
        putString(context, "blogger_next_page_token_related", token);
    }

    public static void setWordpressPageNumberRelated(Context context, int page) {
        putInt(context, "wp_page_number_related", page);
    }

    public static String getBloggerNextPageTokenRelated(Context context) {
        // Its defaults, "" and 1, match those of the other paging getters, so an absent key reads
        // as the first page.
        return prefs(context).getString("blogger_next_page_token_related", "");
    }

    public static int getWordpressPageNumberRelated(Context context) {
        return prefs(context).getInt("wp_page_number_related", 1);
    }

    public static String getBloggerVideoNextPageTokenRelated(Context context) {
        return prefs(context).getString("blogger_video_next_page_token_related", "");
    }

    public static int getWpVideoPageNumberRelated(Context context) {
        return prefs(context).getInt("wp_video_page_number_related", 1);
    }

    public static void setBloggerVideoNextPageTokenRelated(Context context, String token) {
        putString(context, "blogger_video_next_page_token_related", token);
    }

    public static void setWpVideoPageNumberRelated(Context context, int page) {
        putInt(context, "wp_video_page_number_related", page);
    }

    public static void setBloggerMubNextPageTokenRelated(Context context, String token) {
        putString(context, "blogger_mub_next_page_token_related", token);
    }

    public static void setWpMubPageNumberRelated(Context context, int page) {
        putInt(context, "wp_mub_page_number_related", page);
    }

    public static void setBloggerMuvNextPageTokenRelated(Context context, String token) {
        putString(context, "blogger_muv_next_page_token_related", token);
    }

    public static void setWpMuvPageNumberRelated(Context context, int page) {
        putInt(context, "wp_muv_page_number_related", page);
    }

    /** The mub and muv page workers' paging state, as set above; a first page is "" or 1. */
    public static String getBloggerMubNextPageToken(Context context, int moduleId) {
        return prefs(context).getString("blogger_mub_next_page_token_" + moduleId, "");
    }

    public static int getWpMubPageNumber(Context context, int moduleId) {
        return prefs(context).getInt("wp_mub_page_number_" + moduleId, 1);
    }

    public static String getBloggerMuvNextPageToken(Context context, int moduleId) {
        return prefs(context).getString("blogger_muv_next_page_token_" + moduleId, "");
    }

    public static int getWpMuvPageNumber(Context context, int moduleId) {
        return prefs(context).getInt("wp_muv_page_number_" + moduleId, 1);
    }

    public static String getBloggerMubNextPageTokenSearch(Context context) {
        return prefs(context).getString("blogger_mub_next_page_token_search", "");
    }

    public static int getWpMubPageNumberSearch(Context context) {
        return prefs(context).getInt("wp_mub_page_number_search", 1);
    }

    public static String getBloggerMuvNextPageTokenSearch(Context context) {
        return prefs(context).getString("blogger_muv_next_page_token_search", "");
    }

    public static int getWpMuvPageNumberSearch(Context context) {
        return prefs(context).getInt("wp_muv_page_number_search", 1);
    }

    public static String getBloggerMubNextPageTokenRelated(Context context) {
        return prefs(context).getString("blogger_mub_next_page_token_related", "");
    }

    public static int getWpMubPageNumberRelated(Context context) {
        return prefs(context).getInt("wp_mub_page_number_related", 1);
    }

    public static String getBloggerMuvNextPageTokenRelated(Context context) {
        return prefs(context).getString("blogger_muv_next_page_token_related", "");
    }

    public static int getWpMuvPageNumberRelated(Context context) {
        return prefs(context).getInt("wp_muv_page_number_related", 1);
    }

    /** The video page workers' paging state, as set above; a first page is "" or 1. */
    public static String getBloggerVideoNextPageToken(Context context, int moduleId) {
        return prefs(context).getString("blogger_video_next_page_token_" + moduleId, "");
    }

    public static int getWpVideoPageNumber(Context context, int moduleId) {
        return prefs(context).getInt("wp_video_page_number_" + moduleId, 1);
    }

    public static String getBloggerVideoNextPageTokenSearch(Context context) {
        return prefs(context).getString("blogger_video_next_page_token_search", "");
    }

    public static int getWpVideoPageNumberSearch(Context context) {
        return prefs(context).getInt("wp_video_page_number_search", 1);
    }

    /** The YouTube page workers' next page tokens, as set below; "" for the first page. */
    public static String getIndexedYoutubeNextPageToken(Context context, int kindId) {
        return prefs(context).getString("youtube_next_page_token_" + kindId, "");
    }

    /**
     * The search token has no id suffix, which keeps it apart from the per-kind tokens of
     * getIndexedYoutubeNextPageToken.
     */
    public static String getYoutubeNextPageToken(Context context) {
        return prefs(context).getString("youtube_next_page_token", "");
    }

    /** Whether the mub and muv recent and saved lists were built since the last reset. */
    public static boolean isRecentMubRefreshed(Context context) {
        return prefs(context).getBoolean("is_recent_mub_refreshed", false);
    }

    public static boolean isSavedMubRefreshed(Context context) {
        return prefs(context).getBoolean("is_saved_mub_refreshed", false);
    }

    public static boolean isSavedMuvRefreshed(Context context) {
        return prefs(context).getBoolean("is_saved_muv_refreshed", false);
    }

    /** YouTube search. */
    public static void setYoutubeNextPageToken(Context context, String token) {
        putString(context, "youtube_next_page_token", token);
    }

    public static void setYoutubeSearchingFlag(Context context, boolean searching) {
        // Writes is_youtube_searching, while setYoutubeSearching writes is_youtube_searching_ plus
        // a kind, so the two flags never overwrite each other.
        putBoolean(context, "is_youtube_searching", searching);
    }

    /** YouTube channel or playlist lists, per kind. */
    public static void setIndexedYoutubeNextPageToken(Context context, int kindId, String token) {
        // Kind 2 writes youtube_next_page_token_2, which getIndexedYoutubeNextPageToken reads back
        // with "" as its default.
        putString(context, "youtube_next_page_token_" + kindId, token);
    }

    public static void setYoutubeSearching(Context context, int kindId, boolean searching) {
        putBoolean(context, "is_youtube_searching_" + kindId, searching);
    }

    // The same settings under the other names the screens call them by

    public static String getLayoutType(Context context) {
        // Each method from here returns exactly what the named method returns, under the same key.
        return getEntryLayoutType(context);
    }

    public static boolean isAdFree(Context context) {
        // Both ad-free names read has_subscription only. has_premium does not count toward them.
        return hasSubscription(context);
    }

    public static boolean isRemoveAds(Context context) {
        return hasSubscription(context);
    }
}
