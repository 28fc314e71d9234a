package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.model.DeepLinkEntry;

/**
 * The feeds.
 */
@Dao
public interface FeedDao {

    @Query("SELECT * FROM feeds WHERE url = :url LIMIT 1")
    DeepLinkEntry findByUrl(String url);

    @Query("SELECT * FROM feeds WHERE id = :id")
    DeepLinkEntry getById(int id);

    @Query("SELECT * FROM feeds WHERE categoryId = :categoryId ORDER BY id")
    List<DeepLinkEntry> getByCategory(int categoryId);

    @Query("SELECT * FROM feeds ORDER BY id")
    List<DeepLinkEntry> getAll();

    @Insert
    void insertAll(List<DeepLinkEntry> feeds);

    @Query("DELETE FROM feeds")
    void deleteAll();
}
