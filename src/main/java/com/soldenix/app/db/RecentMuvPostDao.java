package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.soldenix.app.model.PostRecord;

/**
 * The muv module's recently watched list, newest first.
 */
@Dao
public interface RecentMuvPostDao {

    @Query("SELECT * FROM recent_muv_posts ORDER BY savedAt DESC")
    DataSource.Factory<Integer, PostRecord> getPagedPosts();

    @Insert
    void insertAll(List<PostRecord> posts);

    @Query("DELETE FROM recent_muv_posts")
    void deleteAll();
}
