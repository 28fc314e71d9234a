/*
 * Room entity for feed_entries. RssParser fills it partly from an item and the sync fills the rest
 * from the feed record. The unique link index makes a second row with the same link conflict, and
 * the feedId index covers lookups by feed.
 */
package app.model;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One RSS item of a feed, with the article content scraped from its page. Rows are unique by
 * link; bookmarked is 1 for a bookmarked entry.
 */
@Entity(tableName = "feed_entries", indices = {@Index(value = "link", unique = true), @Index("feedId")})
public class FeedEntry {
    // Room assigns id on insert when it is 0; ToggleBookmarkTask uses it to update the bookmark.
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
    public String guid;
    public String feedTitle;
    public String feedImageUrl;
    public String feedLink;
    public String title;
    public String description;
    public String author;
    /** Publication time in epoch milliseconds. */
    public long pubDate;
    public String link;
    public String content;
    public String category;
    public String comments;
    public String enclosure;
    public String imageUrl;
    // ToggleBookmarkTask treats every value other than 1 as not bookmarked.
    public int bookmarked;
}
