/*
 * Defines the shape of a post bundle for the detail screens and chooses the screen that opens it.
 * of() writes each field under the key the screens read, for example the stream JSON under
 * x_stream_data and the url, categories and tags under b_-prefixed keys. detailActivity then
 * routes on format, is_web, is_iframe and videoUrl.
 */
package app.base;

import android.os.Bundle;

import com.soldenix.app.ui.activities.modules.PostDetailActivity;

import app.config.AppUtils;

/**
 * The post bundle that the mub and muv detail screens read, and the screen that opens it.
 */
public final class PostBundles {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private PostBundles() {
    }

    /** The post bundle of a row, as the detail screens read it. */
    public static Bundle of(String postId, String title, String date, long dateMillis, String content,
                            String format, String posta, String thumb, String thumbFull, String videoUrl,
                            String xStreamData, String url, String categories, String tags,
                            boolean isWeb, boolean isIframe) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", postId);
        bundle.putString("title", title);
        bundle.putString("date", date);
        bundle.putLong("date_millis", dateMillis);
        bundle.putString("content", content);
        bundle.putString("format", format);
        bundle.putString("posta", posta);
        bundle.putString("thumb", thumb);
        bundle.putString("thumbFull", thumbFull);
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("x_stream_data", xStreamData);
        bundle.putString("b_url", url);
        bundle.putString("b_categories", categories);
        bundle.putString("b_tags", tags);
        bundle.putBoolean("is_web", isWeb);
        bundle.putBoolean("is_iframe", isIframe);
        return bundle;
    }

    /**
     * The same screens as from the tabs: a video that is neither web nor iframe plays in exo, other
     * videos in youtube (a YouTube url) or web; any other post opens PostDetailActivity.
     */
    public static Class<?> detailActivity(Bundle post, Class<?> exo, Class<?> youtube, Class<?> web) {
        // The comparison ignores case, and a missing format counts as non-video.
        if (!"video".equalsIgnoreCase(post.getString("format"))) {
            return PostDetailActivity.class;
        }
        // Missing booleans read as false, so a video bundle without these flags goes to exo.
        if (!post.getBoolean("is_web") && !post.getBoolean("is_iframe")) {
            return exo;
        }
        // For example, an iframe video whose videoUrl is not a YouTube url opens web.
        return AppUtils.isYoutubeUrl(post.getString("videoUrl")) ? youtube : web;
    }
}
