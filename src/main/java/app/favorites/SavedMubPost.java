/*
 * Room entity for the saved_mub_posts table: one row per saved post, with the post's fields copied
 * flat as strings and integer flags, so saving the same id again targets the same row.
 */
package app.favorites;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved (favourite) post of the mub module, keyed by its post id; savedAt is the time it was saved.
 */
@Entity(tableName = "saved_mub_posts")
public class SavedMubPost {
    /** The post id. */
    @PrimaryKey
    @NonNull
    public String id = "";
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    /** The post format, e.g. "video". */
    public String type;
    public String posta;
    public String thumbnail;
    public String thumbFull;
    public String videoUrl;
    public String xStreamData;
    public String url;
    public String categories;
    public String tags;
    /** 1 when the video plays in a web page (is_web). */
    public int isExternal;
    /** 1 when the video plays in an iframe (is_iframe). */
    public int isEmbed;
    /**
     * A plain long; it stays 0 unless the code that saves the post sets it.
     */
    public long savedAt;
}
