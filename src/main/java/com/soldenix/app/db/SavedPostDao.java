/*
 * Room access to saved_posts, looked up and deleted by postId and read whole, newest first.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import saved.SavedPost;

/**
 * The saved (favourite) posts; the saved lists are built from them.
 */
@Dao
public interface SavedPostDao {

    /**
     * REPLACE overwrites any row with the same primary key instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SavedPost post);

    /**
     * Null when no row has this postId.
     */
    @Query("SELECT * FROM saved_posts WHERE postId = :postId")
    SavedPost getById(String postId);

    @Query("SELECT * FROM saved_posts ORDER BY savedAt DESC")
    List<SavedPost> getAll();

    /**
     * Nothing happens if the postId is absent.
     */
    @Query("DELETE FROM saved_posts WHERE postId = :postId")
    void deleteById(String postId);
}
