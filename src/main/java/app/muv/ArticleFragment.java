/*
 * Extends RelatedPostsFragment with what happens when a related post is tapped. onAttach keeps the
 * host as ContentListener when it implements it. openPost either asks that listener to swap the
 * playing post in place, or starts a detail activity and finishes the current one.
 * relatedViewModel mirrors the base viewModel once the view is created.
 */
package app.muv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldenix.R;
import com.soldenix.app.ui.activities.modules.PostDetailActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;

import java.lang.ref.WeakReference;

import app.config.AppUtils;
import app.mub.adapter.BundleIntents;
import app.model.PostItem;
import app.viewmodel.MuvRelatedPostsViewModel;

/**
 * The muv post's detail under the player of the Exo and web screens: its text and its related
 * posts, as in RelatedPostsFragment. A related video that the player plays opens in place through
 * the host's ContentListener; web and YouTube videos and articles open their own screens in place
 * of the current one.
 */
public class ArticleFragment extends RelatedPostsFragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Null when the host activity does not implement ContentListener; a tapped player video then
     * does nothing.
     */
    public ContentListener contentListener;

    /** The related posts' view model (viewModel), once the view exists. */
    public MuvRelatedPostsViewModel relatedViewModel;

    /**
     * The host screen: openPost shows another post, onReload loads the current one again.
     */
    public interface ContentListener {
        void openPost(Bundle bundle);

        void onReload();
    }

    /**
     * Holds the fragment weakly, with the post bundle whose stored post is looked up.
     */
    public static class PostLoader {
        public final WeakReference<ArticleFragment> fragmentRef;
        public final Bundle arguments;

        public PostLoader(ArticleFragment fragment, Bundle arguments) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.arguments = arguments;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContentListener) {
            contentListener = (ContentListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copied after super.onViewCreated returns, so it holds whatever viewModel is at that
        // point; before onViewCreated it stays null.
        relatedViewModel = viewModel;
    }

    @Override
    public void openPost(int position) {
        PostItem item = null;
        try {
            // Any exception from getItem, such as a position outside the current list, is
            // swallowed and treated like a missing item.
            item = adapter.differ.getItem(position);
        } catch (Exception ignored) {
        }
        if (item == null) {
            return;
        }
        Bundle bundle = buildArguments(item);
        Class<?> activityClass;
        if (item.format.equalsIgnoreCase("video")) {
            // Only when neither web nor iframe is 1 is the video played in place through the
            // listener; either flag at 1 sends it to a separate screen.
            if (item.web != 1 && item.iframe != 1) {
                if (contentListener != null) {
                    contentListener.openPost(bundle);
                }
                return;
            }
            // For example, format video with web 1 and a YouTube videoUrl opens
            // MuvPostDetailYoutubeActivity; the same post with any other url opens
            // MuvPostDetailWebActivity.
            activityClass = AppUtils.isYoutubeUrl(item.videoUrl) ? MuvPostDetailYoutubeActivity.class
                    : MuvPostDetailWebActivity.class;
        } else {
            activityClass = PostDetailActivity.class;
        }
        // The bundle travels under the i_bundle key, and the base's isGoHome is passed on as
        // is_go_home so the next screen gets the same value.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        intent.putExtra("is_go_home", isGoHome);
        intent.setClass(requireContext(), activityClass);
        Activity activity = requireActivity();
        activity.startActivity(intent);
        // The stay animation is used for both enter and exit, and the current screen finishes, so
        // the new detail replaces it instead of stacking above it.
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }
}
