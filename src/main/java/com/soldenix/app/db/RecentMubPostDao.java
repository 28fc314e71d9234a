/*
 * Room access to recent_mub_posts, whose rows are GridPostItem objects keyed by a string id and
 * listed by savedAt, newest first.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import mubmodel.GridPostItem;

/**
 * The mub module's recently watched list, newest first.
 */
@Dao
public interface RecentMubPostDao {

    @Query("SELECT * FROM recent_mub_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, GridPostItem> getPagedPosts();

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM recent_mub_posts WHERE id = :postId")
    GridPostItem getById(String postId);

    /**
     * REPLACE overwrites a row with the same id, so storing a post again with a newer savedAt
     * moves it to the top instead of adding a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GridPostItem post);

    /**
     * Removes one post from the list; nothing happens if the id is absent.
     */
    @Query("DELETE FROM recent_mub_posts WHERE id = :postId")
    void deleteById(String postId);

    @Query("DELETE FROM recent_mub_posts")
    void deleteAll();
}
