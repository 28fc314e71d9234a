package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * A feed: its RSS url, its site link and image, the category it belongs to, and the options its
 * sync reads (num_entries, url_protocol, url_remove, css_query, remove_css_query).
 */
@Entity(tableName = "feeds")
public class RssFeed {
    @PrimaryKey
    public int id;
    public int categoryId;
    public String title;
    /** The RSS feed url. */
    public String url;
    /** The site link. */
    public String link;
    public String imageUrl;
    public int numEntries;
    public String urlProtocol;
    public List<String> urlRemove;
    public String cssQuery;
    public String removeCssQuery;
}
