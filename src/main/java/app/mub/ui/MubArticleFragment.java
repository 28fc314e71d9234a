/*
 * Detail fragment under a player that extends RelatedPostsFragment with the choice of where a
 * tapped related post opens. onAttach takes the host activity as ContentListener when it
 * implements that interface. onItemClick then either hands a player video's bundle to the host or
 * starts a new screen and finishes the current one.
 */
package app.mub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldenix.R;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;

import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import mubmodel.VideoPost;

/**
 * The mub post's detail under the player of the Exo and web screens: its text and its related
 * posts, as in RelatedPostsFragment. A related video that the player plays opens in place through
 * the host's ContentListener; web and YouTube videos and articles open their own screens in place
 * of the current one.
 */
public class MubArticleFragment extends RelatedPostsFragment {

    public ContentListener contentListener;

    /**
     * The host screen: openPost shows another post, onReload loads the current one again.
     */
    public interface ContentListener {
        void openPost(Bundle bundle);

        void onReload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ContentListener leaves contentListener null, and player
        // videos then do nothing when tapped.
        if (context instanceof ContentListener) {
            contentListener = (ContentListener) context;
        }
    }

    @Override
    public void onItemClick(int position) {
        VideoPost item = null;
        // getItem can throw for a position outside the current list. A tap like that is ignored,
        // and so is a placeholder (null).
        try {
            item = adapter.differ.getItem(position);
        } catch (Exception e) {
        }
        if (item == null) return;

        Bundle bundle = buildPostBundle(item);
        Class<?> activityClass;
        if (item.format.equalsIgnoreCase("video")) {
            // A video with isWeb 0 and isIframe 0 goes to openPost and stays on this screen. A
            // video with isWeb 1 or isIframe 1 falls through to a web or YouTube screen.
            if (item.isWeb != 1 && item.isIframe != 1) {
                if (contentListener != null) {
                    contentListener.openPost(bundle);
                }
                return;
            }
            // Urls that AppUtils.isYoutubeUrl accepts go to the YouTube screen; every other web or
            // iframe video goes to the web screen.
            activityClass = AppUtils.isYoutubeUrl(item.videoUrl) ? MubPostDetailYoutubeActivity.class
                    : MubPostDetailWebActivity.class;
        } else {
            activityClass = PostDetailActivity.class;
        }
        // The bundle travels under the key i_bundle, and is_go_home is carried over from this
        // screen.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        intent.putExtra("is_go_home", isGoHome);
        intent.setClass(requireContext(), activityClass);
        Activity activity = requireActivity();
        activity.startActivity(intent);
        // The stay animation on both sides keeps the swap from animating, and finish removes the
        // current screen so Back does not return to it.
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }
}
