/*
 * Room maps each public field to a column of entry_search_results. A row inserted with id 0 gets
 * its key assigned by SQLite.
 */
package entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the feed search results, filled by the feed search work; same fields as a feed entry.
 */
@Entity(tableName = "entry_search_results")
public class EntrySearchResult {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * The feed's id, title, image and link are copied into every row, so each result carries its
     * feed's details with it.
     */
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
}
