/*
 * Plain query-result class, not a Room entity. Room fills only the fields whose names match the
 * query's columns and leaves the rest at null or 0. It has both thumb and thumbnail, and both
 * format and type, so one row can serve code that reads either name.
 */
package mubmodel;

/**
 * A row of the related list of the mub post on screen, read from the related posts
 * (RelatedPostDao.getPagedVideoPosts): the post fields under the names the mub related list uses,
 * with the post's text as the highlight shown under its title. The sources give no duration.
 */
public class VideoPost {
    public int id;
    public String postId;
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String type;
    public String posta;
    public String thumb;
    public String thumbnail;
    public String thumbFull;
    public String videoUrl;
    public String streamData;
    public String url;
    public String categories;
    public String tags;
    public int isWeb;
    public int isIframe;
    public String highlight;
    /**
     * No source provides it, so it stays null unless a query fills it.
     */
    public String duration;
}
