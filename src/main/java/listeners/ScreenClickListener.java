/*
 * One click-listener class serves five unrelated screens. Each constructor stores its target and a
 * kind number from 0 to 4, and onClick switches on kind to cast the target back and call that
 * screen's action. Only the constructors set kind, so the cast in onClick always matches the type
 * that constructor accepted.
 */
package listeners;

import android.view.View;

import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AppPrefs;

import app.posts.VideoDetailBaseFragment;

/**
 * Click listener shared by several screens; kind selects the target's type and what a click does.
 */
public final class ScreenClickListener implements View.OnClickListener {

    /**
     * 0 is the main activity, 1 the video detail, 2 the mub related list, 3 a video tab and 4 a
     * video related list. It picks both the cast and the action in onClick.
     */
    public final int kind;
    /**
     * Typed as Object so one field can hold any of the five targets. onClick recovers the real
     * type from kind.
     */
    public final Object target;

    /**
     * The main screen's toolbar.
     */
    public ScreenClickListener(MyMainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    /**
     * The arrow of a video detail's description: expands or collapses it.
     */
    public ScreenClickListener(VideoDetailBaseFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    /**
     * The load-more button under a mub post's related list: asks for the next page.
     */
    public ScreenClickListener(app.mub.ui.RelatedPostsFragment fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    /**
     * The retry button of a video tab's error view: loads the tab again from its first page.
     */
    public ScreenClickListener(app.relatedposts.VideoListFragment fragment) {
        this.kind = 3;
        this.target = fragment;
    }

    /**
     * The load-more button under a video post's related list: asks for the next page.
     */
    public ScreenClickListener(app.relatedposts.RelatedPostsAdsFragment fragment) {
        this.kind = 4;
        this.target = fragment;
    }

    @Override
    public void onClick(View view) {
        // A kind with no case does nothing. Each case ends in break, so the order of the cases
        // does not matter.
        switch (kind) {
            case 3:
                ((app.relatedposts.VideoListFragment) target).refreshModule();
                break;
            case 4: {
                app.relatedposts.RelatedPostsAdsFragment fragment = (app.relatedposts.RelatedPostsAdsFragment) target;
                // If the view model is still null, the tap is ignored instead of throwing a
                // NullPointerException.
                if (fragment.viewModel != null) {
                    fragment.viewModel.loadMorePosts();
                }
                break;
            }
            case 2: {
                app.mub.ui.RelatedPostsFragment fragment = (app.mub.ui.RelatedPostsFragment) target;
                // As in case 4, a null view model makes the tap a no-op.
                if (fragment.viewModel != null) {
                    fragment.viewModel.loadMore();
                }
                break;
            }
            case 1:
                ((VideoDetailBaseFragment) target).toggleDescription();
                break;
            case 0: {
                // A tap on the toolbar changes toolbar_clicked; the lists that listen for the key
                // scroll back to their first item.
                AppPrefs.toggleToolbarClicked((MyMainActivity) target);
                break;
            }
        }
    }
}
