/*
 * Room access to stored feed entries and to the separate table of feed search results. Four paged
 * queries (per feed, per category, all, bookmarked) each have an id-only twin with the same filter
 * and ORDER BY pubDate DESC, so position N in a paged list and element N of the matching id list
 * name the same entry. Insert ignores duplicate links, and link-based deletion spares bookmarked
 * rows.
 */
package com.soldenix.app.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.model.FeedEntry;
import entities.EntrySearchResult;

/**
 * Feed entries and the feed search results. Lists are newest first.
 */
@Dao
public interface FeedEntryDao {

    @Query("SELECT * FROM feed_entries WHERE id = :id")
    FeedEntry getById(int id);

    /**
     * LIMIT 1 takes the first row if several match; null when the link is not stored.
     */
    @Query("SELECT * FROM feed_entries WHERE link = :link LIMIT 1")
    FeedEntry getByLink(String link);

    /**
     * Rows come back sorted by pubDate, not in the order of ids, and ids that are not stored are
     * simply absent.
     */
    @Query("SELECT * FROM feed_entries WHERE id IN (:ids) ORDER BY pubDate DESC")
    List<FeedEntry> getByIds(List<Long> ids);

    /** Entries already stored under a link are kept; their id comes back as -1. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insertEntries(List<FeedEntry> entries);

    /** Bookmarked entries stay. */
    @Query("DELETE FROM feed_entries WHERE link IN (:links) AND bookmarked = 0")
    void deleteByLinks(List<String> links);

    /**
     * Unlike deleteByLinks, this also removes bookmarked entries of the feed.
     */
    @Query("DELETE FROM feed_entries WHERE feedId = :feedId")
    void deleteByFeedId(int feedId);

    /**
     * bookmarked should be 0 or 1: the bookmarked queries match only 1, and deleteByLinks keeps
     * only rows other than 0.
     */
    @Query("UPDATE feed_entries SET bookmarked = :bookmarked WHERE id = :id")
    void setBookmarked(int id, int bookmarked);

    /**
     * Room invalidates the paged source whenever feed_entries changes, so inserts and bookmark
     * flips show up without a manual reload.
     */
    @Query("SELECT * FROM feed_entries WHERE feedId = :feedId ORDER BY pubDate DESC")
    DataSource.Factory<Integer, FeedEntry> getEntriesByFeed(int feedId);

    /**
     * The subquery gathers the feed ids of the category; an entry whose feed row is gone matches
     * no category.
     */
    @Query("SELECT * FROM feed_entries WHERE feedId IN (SELECT id FROM feeds WHERE categoryId = :catId) ORDER BY pubDate DESC")
    DataSource.Factory<Integer, FeedEntry> getEntriesByCategory(int catId);

    @Query("SELECT * FROM feed_entries ORDER BY pubDate DESC")
    DataSource.Factory<Integer, FeedEntry> getAllEntries();

    @Query("SELECT * FROM feed_entries WHERE bookmarked = 1 ORDER BY pubDate DESC")
    DataSource.Factory<Integer, FeedEntry> getBookmarkedEntries();

    /** The ids of the lists above, in the same order (the pages of the entry pager). */
    @Query("SELECT id FROM feed_entries WHERE feedId = :feedId ORDER BY pubDate DESC")
    List<Integer> getIdsByFeed(int feedId);

    /**
     * Must keep the same filter and order as getEntriesByCategory, or the pager opens the wrong
     * entry.
     */
    @Query("SELECT id FROM feed_entries WHERE feedId IN (SELECT id FROM feeds WHERE categoryId = :catId) ORDER BY pubDate DESC")
    List<Integer> getIdsByCategory(int catId);

    @Query("SELECT id FROM feed_entries ORDER BY pubDate DESC")
    List<Integer> getAllIds();

    @Query("SELECT id FROM feed_entries WHERE bookmarked = 1 ORDER BY pubDate DESC")
    List<Integer> getBookmarkedIds();

    /** Other entries of the feed of the entry with this link. */
    @Query("SELECT * FROM feed_entries WHERE link != :link AND feedId = (SELECT feedId FROM feed_entries WHERE link = :link LIMIT 1) ORDER BY pubDate DESC LIMIT :limit")
    List<FeedEntry> getRelatedEntries(String link, int limit);

    /** The newest entries other than the one with this link. */
    @Query("SELECT * FROM feed_entries WHERE link != :link ORDER BY pubDate DESC LIMIT :limit")
    List<FeedEntry> getFallbackEntries(String link, int limit);

    /**
     * Search results are newest first, like the entry lists.
     */
    @Query("SELECT * FROM entry_search_results ORDER BY pubDate DESC")
    DataSource.Factory<Integer, EntrySearchResult> searchResults();

    /**
     * Plain insert: a conflicting key aborts the batch.
     */
    @Insert
    void insertSearchResults(List<EntrySearchResult> results);

    @Query("DELETE FROM entry_search_results")
    void deleteSearchResults();
}
