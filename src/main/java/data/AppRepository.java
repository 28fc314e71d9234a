/*
 * Wraps the AppDatabase DAOs in plain synchronous calls. Each method is one DAO query or delete,
 * with no caching or threading of its own, so the caller chooses the thread, for example by
 * posting to executor. getPost and findPost forward to getSavedPost and return the same row.
 */
package data;

import com.soldenix.app.db.AppDatabase;

import java.util.List;
import java.util.concurrent.Executor;

import app.favorites.SavedMubPost;
import app.model.FeedEntry;
import model.CategoryModule;
import saved.SavedPost;

/**
 * Reads and deletes through the database for the screens and tasks. Every call blocks: call it
 * off the main thread (executor is the database executor).
 */
public class AppRepository {
    public final AppDatabase database;
    public final Executor executor;

    public AppRepository(AppDatabase database, AppExecutors appExecutors) {
        this.database = database;
        this.executor = appExecutors.diskIO;
    }

    /** The saved post with this id, or null. */
    public SavedPost getSavedPost(String postId) {
        return database.savedPostDao().getById(postId);
    }

    /** The saved post with this id, or null. */
    public SavedPost getPost(String postId) {
        return getSavedPost(postId);
    }

    /** The saved post with this id, or null. */
    public SavedPost findPost(String postId) {
        return getSavedPost(postId);
    }

    /** The saved mub post with this id, or null. */
    public SavedMubPost getSavedMubPost(String postId) {
        return database.savedMubPostDao().getById(postId);
    }

    /**
     * Matches on the entry's link rather than on its id.
     */
    public FeedEntry getEntryByUrl(String url) {
        return database.entryDao().getByLink(url);
    }

    /** The home screen tabs, in order. */
    public List<CategoryModule> getCategoryModules() {
        return database.moduleDao().getAll();
    }

    /**
     * Each of these deletes empties its whole table, not only the rows of one screen.
     */
    public void deleteRecentVideoEntries() {
        database.recentVideoPostDao().deleteAll();
    }

    public void deleteRecentMubEntries() {
        database.recentMubPostDao().deleteAll();
    }

    public void deleteRecentMuvEntries() {
        database.recentMuvPostDao().deleteAll();
    }

    public void deleteSavedRelatedPostsEntries() {
        database.relatedPostDao().deleteAll();
    }
}
