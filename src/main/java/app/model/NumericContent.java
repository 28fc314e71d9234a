package app.model;

/**
 * Width and height stay zero until set; caption starts null.
 */
public class NumericContent extends BaseContent {
    public int width;
    public int height;
    public String caption;

}
