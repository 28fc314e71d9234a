/*
 * Room access to saved_mub_posts, keyed by a string id and paged by savedAt with the newest first.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.favorites.SavedMubPost;

/**
 * The mub module's saved list, newest first.
 */
@Dao
public interface SavedMubPostDao {

    @Query("SELECT * FROM saved_mub_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, SavedMubPost> getPagedPosts();

    /**
     * Null when this id is not saved.
     */
    @Query("SELECT * FROM saved_mub_posts WHERE id = :postId")
    SavedMubPost getById(String postId);

    /**
     * REPLACE overwrites a row with the same id, so saving again refreshes the row rather than
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SavedMubPost post);

    /**
     * Nothing happens if the id is absent.
     */
    @Query("DELETE FROM saved_mub_posts WHERE id = :postId")
    void deleteById(String postId);

    @Query("DELETE FROM saved_mub_posts")
    void deleteAll();
}
