/*
 * Room queries over the feeds table, looked up by url, by id or by categoryId.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.model.RssFeed;

/**
 * The feeds.
 */
@Dao
public interface FeedDao {

    /**
     * LIMIT 1 returns the first match when several feeds share a url; the result is null if none
     * does.
     */
    @Query("SELECT * FROM feeds WHERE url = :url LIMIT 1")
    RssFeed findByUrl(String url);

    /**
     * Null when no feed has this id.
     */
    @Query("SELECT * FROM feeds WHERE id = :id")
    RssFeed getById(int id);

    /**
     * ORDER BY id keeps a category's feeds in the order they were inserted.
     */
    @Query("SELECT * FROM feeds WHERE categoryId = :categoryId ORDER BY id")
    List<RssFeed> getByCategory(int categoryId);

    @Query("SELECT * FROM feeds ORDER BY id")
    List<RssFeed> getAll();

    /**
     * Plain insert: a key that is already stored aborts the whole list.
     */
    @Insert
    void insertAll(List<RssFeed> feeds);

    @Query("DELETE FROM feeds")
    void deleteAll();
}
