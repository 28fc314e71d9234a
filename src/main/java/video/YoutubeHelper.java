/*
 * Extracts the id with one regular expression covering short links, watch links with v anywhere in
 * the query, and embed, v, shorts and live paths.
 */
package video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the video id out of a YouTube link.
 */
public final class YoutubeHelper {

    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/|live/))([\\w-]{11})");

    /**
     * Returns the 11-character video id, or null when the link names none.
     */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        // find takes the first match anywhere in the text, so a short link whose path is
        // abcdefghijk yields that id; a link with no such path yields null.
        return matcher.find() ? matcher.group(1) : null;
    }
}
