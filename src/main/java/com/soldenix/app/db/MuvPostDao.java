package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.soldenix.app.model.MuvPost;

/**
 * Posts of the muv modules, in the order they were stored.
 */
@Dao
public interface MuvPostDao {

    /**
     * Paged source that Room invalidates on any change to muv_posts.
     */
    @Query("SELECT * FROM muv_posts WHERE moduleId = :moduleId ORDER BY id")
    DataSource.Factory<Integer, MuvPost> getPostsByModuleId(int moduleId);

    /**
     * Only this module's rows go; other modules keep theirs.
     */
    @Query("DELETE FROM muv_posts WHERE moduleId = :moduleId")
    void deleteByModuleId(int moduleId);

    /**
     * Ids are assigned in list order, and that order is what the pager shows.
     */
    @Insert
    void insertAll(List<MuvPost> posts);

    @Query("DELETE FROM muv_posts")
    void deleteAll();

    /** The stored post with this id (a deep link's post), or null. */
    @Query("SELECT * FROM muv_posts WHERE postId = :postId LIMIT 1")
    MuvPost getByPostId(String postId);
}
