package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.SearchVideoPost;

/**
 * Results of the video module search, in the order they were stored.
 */
@Dao
public interface SearchVideoPostDao {

    @Query("SELECT * FROM search_video_posts ORDER BY id")
    DataSource.Factory<Integer, SearchVideoPost> getPagedPosts();

    /**
     * Ids follow list order, which is the order the pager shows.
     */
    @Insert
    void insertAll(List<SearchVideoPost> posts);

    @Query("DELETE FROM search_video_posts")
    void deleteAll();
}
