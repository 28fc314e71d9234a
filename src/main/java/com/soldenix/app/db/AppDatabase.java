/*
 * Room database holding 21 entity tables at schema version 1, with Converters applied to every
 * entity's list columns. Each abstract getter returns the DAO that Room generates for it, and all
 * DAOs share the one database and its invalidation tracking, so paged lists refresh when their
 * tables change. resetData is the only code here with an order to keep: it clears the module and
 * content tables in one transaction on the disk executor, then asks ModuleLoader to fill them
 * again on that same thread.
 */
package com.soldenix.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.soldenix.app.MyApplication;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.model.RecentMuvPost;
import com.soldenix.app.posts.model.PostItem;

import app.category.MubCategory;
import app.category.MuvCategory;
import app.favorites.SavedMubPost;
import app.model.RssFeed;
import app.model.FeedEntry;
import app.model.YoutubeVideo;
import app.model.RecentPost;
import data.ModuleLoader;
import entities.EntrySearchResult;
import model.CategoryModule;
import model.RecentVideoPost;
import model.SavedVideoPost;
import model.SearchVideoPost;
import model.VideoPost;
import modules.SubModuleEntry;
import modules.YoutubeKind;
import mubmodel.GridPostItem;
import saved.SavedPost;

/**
 * The app's database: the module definitions (feeds and their tabs, the video sub-modules and
 * YouTube kinds, the mub and muv tabs), the content the workers fetch for them, and the recent,
 * saved and bookmarked items.
 */
@Database(entities = {FeedEntry.class, EntrySearchResult.class, RssFeed.class, CategoryModule.class,
        SubModuleEntry.class, YoutubeKind.class, MubCategory.class, MuvCategory.class,
        MubPost.class, MuvPost.class, VideoPost.class, SearchVideoPost.class, YoutubeVideo.class,
        RecentVideoPost.class, SavedVideoPost.class, RecentMuvPost.class, GridPostItem.class, SavedMubPost.class,
        PostItem.class, RecentPost.class, SavedPost.class}, version = 1)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract FeedEntryDao entryDao();

    public abstract FeedDao feedDao();

    public abstract ModuleDao moduleDao();

    public abstract SubModuleDao subModuleDao();

    public abstract YoutubeKindDao youtubeKindDao();

    public abstract MubCategoryDao mubCategoryDao();

    public abstract MuvCategoryDao muvCategoryDao();

    public abstract MubPostDao mubPostDao();

    public abstract MuvPostDao muvPostDao();

    public abstract VideoPostDao videoPostDao();

    public abstract SearchVideoPostDao searchVideoPostDao();

    public abstract VideoDao videoDao();

    public abstract RecentVideoPostDao recentVideoPostDao();

    public abstract SavedVideoPostDao savedVideoPostDao();

    public abstract RecentMuvPostDao recentMuvPostDao();

    public abstract RecentMubPostDao recentMubPostDao();

    public abstract SavedMubPostDao savedMubPostDao();

    public abstract RelatedPostDao relatedPostDao();

    public abstract RecentPostDao recentPostDao();

    public abstract SavedPostDao savedPostDao();

    /**
     * Drops the module definitions and the content fetched for them, then loads the definitions
     * again from the remote settings, on the disk executor; the caller clears the
     * module_*_json_version prefs first, so that every definition loads. Bookmarks, saved and
     * recent items stay.
     */
    public static void resetData(Context context, AppDatabase database) {
        ((MyApplication) context.getApplicationContext()).getAppExecutors().diskIO.execute(() -> {
            // One transaction, so observers never see some tables emptied and others still full,
            // and if any delete throws, none of them take effect.
            database.runInTransaction(() -> {
                // Only these ten tables are cleared; feed_entries, entry_search_results,
                // search_video_posts, related_posts and the recent and saved tables keep their
                // rows.
                database.feedDao().deleteAll();
                database.moduleDao().deleteAll();
                database.subModuleDao().deleteAll();
                database.youtubeKindDao().deleteAll();
                database.mubCategoryDao().deleteAll();
                database.muvCategoryDao().deleteAll();
                database.mubPostDao().deleteAll();
                database.muvPostDao().deleteAll();
                database.videoPostDao().deleteAll();
                database.videoDao().deleteAll();
            });
            // Called after the transaction has committed and on the same disk thread, so the
            // reload runs against the emptied tables rather than racing the deletes.
            ModuleLoader.loadModules(context);
        });
    }
}
