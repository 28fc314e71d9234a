/*
 * Room access to youtube_kinds, looked up by id or read whole.
 */
package com.soldenix.app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import modules.YoutubeKind;

/**
 * The details of the YouTube channels and playlists of the video module.
 */
@Dao
public interface YoutubeKindDao {

    @Query("SELECT * FROM youtube_kinds WHERE id = :id")
    YoutubeKind getById(int id);

    /**
     * No ORDER BY, so the row order is not defined.
     */
    @Query("SELECT * FROM youtube_kinds")
    List<YoutubeKind> getAll();

    /**
     * REPLACE overwrites kinds already stored under the same id, so loading the same definitions
     * again does not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<YoutubeKind> kinds);

    @Query("DELETE FROM youtube_kinds")
    void deleteAll();
}
