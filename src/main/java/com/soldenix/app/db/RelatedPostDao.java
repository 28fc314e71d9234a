/*
 * Room access to related_posts, stored as PostItem rows and read back as three different row
 * classes. The two extra queries alias the stored columns to the field names of mubmodel.VideoPost
 * and app.model.PostItem, so each related list pages the same rows in id order without a table of
 * its own. deleteAll empties the table for every view at once.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.soldenix.app.posts.model.PostItem;

import mubmodel.VideoPost;

/**
 * Related posts of the post on screen, in the order they were stored.
 */
@Dao
public interface RelatedPostDao {

    /**
     * ORDER BY id replays the posts in the order they were inserted.
     */
    @Query("SELECT * FROM related_posts ORDER BY id")
    DataSource.Factory<Integer, PostItem> getPagedPosts();

    /** The same rows for the mub related list. */
    @Query("SELECT id, postId, title, date, dateMillis, content, format, format AS type, posta, thumb,"
            + " thumb AS thumbnail, thumbFull, videoUrl, xStreamData AS streamData, bUrl AS url,"
            + " bCategories AS categories, bTags AS tags, web AS isWeb, iframe AS isIframe, content AS highlight,"
            + " NULL AS duration FROM related_posts ORDER BY id")
    DataSource.Factory<Integer, VideoPost> getPagedVideoPosts();

    /** The same rows for the muv related list. */
    @Query("SELECT id, postId, title, date, dateMillis, content, format, posta, thumb, thumbFull, videoUrl,"
            + " xStreamData, bUrl AS url, bCategories AS categories, bTags AS tags, web,"
            + " iframe FROM related_posts ORDER BY id")
    DataSource.Factory<Integer, app.model.PostItem> getPagedRelatedItems();

    /**
     * Ids are assigned in list order, and all three paged views follow that order.
     */
    @Insert
    void insertAll(List<PostItem> posts);

    @Query("DELETE FROM related_posts")
    void deleteAll();
}
