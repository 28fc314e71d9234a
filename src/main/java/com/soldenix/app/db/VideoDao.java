/*
 * Room access to youtube_videos, grouped by kindId, with one ordering for channels and another for
 * playlists.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.model.YoutubeVideo;

/**
 * YouTube videos of the channels and playlists (kinds).
 */
@Dao
public interface VideoDao {

    /** A channel's videos, newest first. */
    @Query("SELECT * FROM youtube_videos WHERE kindId = :kindId ORDER BY timestamp DESC, id")
    DataSource.Factory<Integer, YoutubeVideo> getChannelVideos(int kindId);

    /** A playlist's videos, in playlist order. */
    @Query("SELECT * FROM youtube_videos WHERE kindId = :kindId ORDER BY id")
    DataSource.Factory<Integer, YoutubeVideo> getCategoryVideos(int kindId);

    @Insert
    void insertAll(List<YoutubeVideo> videos);

    /**
     * Only the videos of this kind are removed; others stay.
     */
    @Query("DELETE FROM youtube_videos WHERE kindId = :kindId")
    void deleteByKind(int kindId);

    @Query("DELETE FROM youtube_videos")
    void deleteAll();
}
