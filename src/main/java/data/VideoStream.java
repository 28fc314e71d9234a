/*
 * The nested option objects start null, so check downloadOptions and flags before reading allowed
 * or premiumOnly.
 */
package data;

import java.util.List;

/**
 * The stream of a post, as its "x_stream_data" JSON gives it.
 */
public class VideoStream {
    public String videoUrl;
    public List<Subtitle> subtitles;
    public String rating;
    public String epgUrl;
    public String imdbId;
    public DownloadOptions downloadOptions;
    public String downloadUrl;
    public boolean isEmbed;
    public Flags flags;

    public static class DownloadOptions {
        public boolean allowed;
    }

    public static class Flags {
        public boolean premiumOnly;
    }
}
