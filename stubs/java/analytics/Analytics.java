// Stands in for the app's analytics service: each event is written to the log (tag "Analytics").
package analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    /** A module screen was shown. */
    public static void logScreen(Context context, String screenName, String screenClass) {
        Log.i(TAG, "screen_view: " + screenName + " (" + screenClass + ")");
    }

    /** A post's detail screen was shown. */
    public static void trackScreen(Context context, String title, String url, String screenClass) {
        Log.i(TAG, "post_view: " + title + " " + url + " (" + screenClass + ")");
    }

    /** A feed entry was opened from a list. */
    public static void logEntryOpen(Context context, String title, String url, String source) {
        Log.i(TAG, "select_content: " + title + " " + url + " (" + source + ")");
    }

    public static void logSearch(Context context, String query) {
        Log.i(TAG, "search: " + query);
    }

    public static void trackShare(Context context, String title, String url, String source) {
        Log.i(TAG, "share: " + title + " " + url + " (" + source + ")");
    }
}
