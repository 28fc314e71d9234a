/*
 * A Room row of the related_posts table, filled from a fetched post by ModulePosts.toRelatedPost;
 * web and iframe hold the post's is_web and is_iframe meta values.
 */
package com.soldenix.app.posts.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A related post of the post on screen, in the order the source listed it.
 */
@Entity(tableName = "related_posts")
public class PostItem {
    /**
     * toRelatedPost leaves it at 0, so Room generates it on insert.
     */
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
    public String bUrl;
    public String bCategories;
    public String bTags;
    public int web;
    public int iframe;
}
