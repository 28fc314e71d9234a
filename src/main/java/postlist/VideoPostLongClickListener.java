/*
 * Long-click listener that always returns false. The event stays unconsumed, so Android goes on to
 * show the view's context menu.
 */
package postlist;

import android.app.Activity;
import android.view.View;

import mubmodel.VideoPost;

/**
 * Long clicks on a related row are not consumed, so the row's context menu (the post sheet) opens.
 */
public final class VideoPostLongClickListener implements View.OnLongClickListener {
    public final Activity context;
    public final VideoPost item;

    public VideoPostLongClickListener(Activity context, VideoPost item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
