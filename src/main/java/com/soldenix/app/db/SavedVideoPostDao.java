/*
 * Room access to saved_video_posts, paged by savedAt with the newest first.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.SavedVideoPost;

/**
 * The video module's saved list, newest first.
 */
@Dao
public interface SavedVideoPostDao {

    @Query("SELECT * FROM saved_video_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, SavedVideoPost> getPagedPosts();

    /**
     * Plain insert: a conflicting key aborts the batch.
     */
    @Insert
    void insertAll(List<SavedVideoPost> posts);

    @Query("DELETE FROM saved_video_posts")
    void deleteAll();
}
