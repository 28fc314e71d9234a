/*
 * Room access to recent_video_posts, paged by savedAt with the newest first.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.RecentVideoPost;

/**
 * The video module's recently watched list, newest first.
 */
@Dao
public interface RecentVideoPostDao {

    @Query("SELECT * FROM recent_video_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, RecentVideoPost> getPagedPosts();

    /**
     * Plain insert: a conflicting key aborts the batch.
     */
    @Insert
    void insertAll(List<RecentVideoPost> posts);

    @Query("DELETE FROM recent_video_posts")
    void deleteAll();
}
