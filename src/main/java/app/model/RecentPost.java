/*
 * Room entity for recent_posts keyed by postId, so the table holds at most one row per post.
 * postId starts as an empty string so the NonNull primary key has a value before it is set.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A post opened in a detail screen, kept for the recently watched lists; savedAt is the time it was opened.
 */
@Entity(tableName = "recent_posts")
public class RecentPost {
    @PrimaryKey
    @NonNull
    public String postId = "";
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String posta;
    public String thumb;
    public String thumbFull;
    public String videoUrl;
    public String xStreamData;
    public String url;
    public String categories;
    public String tags;
    public int isWeb;
    public int isIframe;
    /**
     * Only savedAt, and no content field, tells the newest of these rows from the rest.
     */
    public long savedAt;
}
