/*
 * Holds data and no logic. stream and settings stay null until they are set, so readers check them
 * before use.
 */
package data;

/**
 * The post's "x_stream_data" JSON: the stream played or shown for the post and the settings of
 * its web page (EPG) sheet.
 */
public class StreamData {
    public VideoStream stream;
    public Settings settings;

    /**
     * How the web page sheet cuts its page: the title of the built document, the CSS selector of
     * the part that is kept and the one of the parts that are removed, and whether the page brings
     * its own style.
     */
    public static class Settings {
        public String title;
        public String contentSelector;
        public String removeSelector;
        public boolean ownStyle;
    }
}
