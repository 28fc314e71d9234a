/*
 * Plain row class without Room annotations, filled by column name from the related-posts query.
 * web and iframe are ints here, where RecentPost names them isWeb and isIframe.
 */
package app.model;

/**
 * A row of the related list of the muv post on screen, read from the related posts
 * (RelatedPostDao.getPagedRelatedItems) under the names the muv related list uses.
 */
public class PostItem {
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
    public int web;
    public int iframe;
}
