package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.soldenix.app.model.MubPost;

/**
 * Posts of the mub modules, in the order they were stored.
 */
@Dao
public interface MubPostDao {

    /**
     * Paged source that Room invalidates on any change to mub_posts.
     */
    @Query("SELECT * FROM mub_posts WHERE moduleId = :moduleId ORDER BY id")
    DataSource.Factory<Integer, MubPost> getPostsByModuleId(int moduleId);

    /**
     * Removes only the rows of this module; bookmarks live in other tables.
     */
    @Query("DELETE FROM mub_posts WHERE moduleId = :moduleId")
    void deleteByModuleId(int moduleId);

    /**
     * Ids are assigned in list order, and that order is what the pager shows.
     */
    @Insert
    void insertAll(List<MubPost> posts);

    @Query("DELETE FROM mub_posts")
    void deleteAll();

    /** The stored post with this id (a deep link's post), or null. */
    @Query("SELECT * FROM mub_posts WHERE postId = :postId LIMIT 1")
    MubPost getByPostId(String postId);
}
