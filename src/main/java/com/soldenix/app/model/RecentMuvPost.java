package com.soldenix.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the recently watched list of the muv module; savedAt orders it, newest first.
 */
@Entity(tableName = "recent_muv_posts")
public class RecentMuvPost {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String postId;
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
     * Sort key of getPagedPosts; the list shows the largest value first.
     */
    public long savedAt;
}
