/*
 * Room access to recent_muv_posts, paged by savedAt with the newest first.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.soldenix.app.model.RecentMuvPost;

/**
 * The muv module's recently watched list, newest first.
 */
@Dao
public interface RecentMuvPostDao {

    @Query("SELECT * FROM recent_muv_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, RecentMuvPost> getPagedPosts();

    @Insert
    void insertAll(List<RecentMuvPost> posts);

    @Query("DELETE FROM recent_muv_posts")
    void deleteAll();
}
