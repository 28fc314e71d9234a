package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import model.VideoPost;

/**
 * Posts of the video sub-modules, in the order they were stored.
 */
@Dao
public interface VideoPostDao {

    /**
     * Paged source that Room invalidates on any change to video_posts.
     */
    @Query("SELECT * FROM video_posts WHERE moduleId = :moduleId ORDER BY id")
    DataSource.Factory<Integer, VideoPost> getPostsByModule(int moduleId);

    /**
     * Only this module's rows go; others stay.
     */
    @Query("DELETE FROM video_posts WHERE moduleId = :moduleId")
    void deleteByModuleId(int moduleId);

    /**
     * Ids follow list order, which the pager replays.
     */
    @Insert
    void insertAll(List<VideoPost> posts);

    @Query("DELETE FROM video_posts")
    void deleteAll();

    /** The stored post with this id (a deep link's post), or null. */
    @Query("SELECT * FROM video_posts WHERE postId = :postId LIMIT 1")
    VideoPost getByPostId(String postId);
}
