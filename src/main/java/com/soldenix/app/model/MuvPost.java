/*
 * Room entity for one row of muv_posts; it has the same fields as MubPost, except that url,
 * categories and tags lack the b prefix.
 */
package com.soldenix.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A post of a muv module (moduleId), in the order the source listed it.
 */
@Entity(tableName = "muv_posts")
public class MuvPost {
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Used by getPostsByModuleId and deleteByModuleId.
     */
    public int moduleId;
    /**
     * Searched by getByPostId; it need not be unique.
     */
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
    /**
     * Stored as an int because Room has no boolean column type.
     */
    public int isWeb;
    public int isIframe;
}
