/*
 * Picks the detail screen for a video module post bundle and opens it through the fragment's
 * openActivity. The same bundle goes both into the intent, under "i_bundle", and to openActivity.
 */
package adapter;

import android.content.Intent;
import android.os.Bundle;

import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.video.VideoPostDetailYoutubeActivity;

import app.base.BaseFragment;
import app.config.AppUtils;
import app.mub.adapter.BundleIntents;

/**
 * Opens a video module post (its post bundle) from the search, saved and recent lists: a video
 * that is neither web nor iframe in the player screen, a YouTube one in the YouTube screen, any
 * other video in the web screen, and any other post in PostDetailActivity.
 */
public final class VideoPostOpener {

    public static void open(BaseFragment fragment, Bundle bundle) {
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        // is_go_home carries the fragment's own isGoHome flag into the opened screen.
        intent.putExtra("is_go_home", fragment.isGoHome);
        Class<?> activity = PostDetailActivity.class;
        // The format check ignores case, so "Video" matches. A missing format (null) fails the
        // test and keeps PostDetailActivity.
        if ("video".equalsIgnoreCase(bundle.getString("format"))) {
            // Missing booleans read as false, so a video bundle with neither flag goes to the
            // player screen. Only web or iframe videos reach the YouTube URL test.
            if (!bundle.getBoolean("is_web") && !bundle.getBoolean("is_iframe")) {
                activity = VideoPostDetailExoActivity.class;
            } else if (AppUtils.isYoutubeUrl(bundle.getString("videoUrl"))) {
                activity = VideoPostDetailYoutubeActivity.class;
            } else {
                activity = VideoPostDetailWebActivity.class;
            }
        }
        fragment.openActivity(intent, activity, bundle);
    }
}
