/*
 * Room access to recent_posts, the posts opened in detail screens, returned whole rather than
 * paged.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.RecentPost;

/**
 * The posts opened in the detail screens; the recently watched lists are built from them.
 */
@Dao
public interface RecentPostDao {

    /** Opening a post again moves it to the top. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecentPost post);

    /**
     * Reads the whole table at once, newest first; callers build their lists from it.
     */
    @Query("SELECT * FROM recent_posts ORDER BY savedAt DESC")
    List<RecentPost> getAll();

    @Query("DELETE FROM recent_posts")
    void deleteAll();
}
