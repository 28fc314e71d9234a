/*
 * Plain public fields shared by content models, with no behaviour of their own.
 */
package app.model;

public class BaseContent {
    public String title;
    public String language;
    public String url;
    public long timestamp;
    public String description;
    public String thumbnail;
    public String category;

}
