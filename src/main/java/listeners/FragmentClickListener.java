/*
 * Lets one class serve three click targets. Each constructor stores its target as an Object
 * together with a kind code, and onClick casts the target back according to that code. Both fields
 * are final and set together, so a listener built for one screen always runs that screen's action.
 */
package listeners;

import android.view.View;

import app.posts.VideoContextSheet;
import app.posts.VideoDetailBaseFragment;

/**
 * Click listener shared by several screens; kind selects the target's type and what a click does.
 */
public final class FragmentClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    /**
     * A video detail's description: a tap expands or collapses it.
     */
    public FragmentClickListener(VideoDetailBaseFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    /**
     * The title of a video's context sheet: a tap expands or collapses it.
     */
    public FragmentClickListener(VideoContextSheet sheet) {
        this.kind = 1;
        this.target = sheet;
    }

    /**
     * The retry button of a mub tab's video list: fetches the tab again.
     */
    public FragmentClickListener(app.mub.ui.VideoListFragment fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    @Override
    public void onClick(View view) {
        // Each case's cast matches the type its constructor took: 0 the detail fragment, 1 the
        // sheet, 2 the mub list. Any other kind does nothing.
        switch (kind) {
            case 2:
                ((app.mub.ui.VideoListFragment) target).refreshPosts();
                break;
            case 0:
                ((VideoDetailBaseFragment) target).toggleDescription();
                break;
            case 1: {
                VideoContextSheet sheet = (VideoContextSheet) target;
                // The title view's expanded flag picks the direction, so each tap flips the
                // current state.
                if (sheet.titleView.expanded) {
                    sheet.titleView.collapse();
                } else {
                    sheet.titleView.expand();
                }
                break;
            }
        }
    }
}
