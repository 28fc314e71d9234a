/*
 * Room row of the saved_posts table, keyed by the post id; it holds plain fields only and has no
 * logic of its own.
 */
package saved;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved (favourite) post; savedAt is the time it was saved.
 */
@Entity(tableName = "saved_posts")
public class SavedPost {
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
    public String streamData;
    public String blogUrl;
    public String categories;
    public String tags;
    public int isWeb;
    public int isIframe;
    public long savedAt;
}
