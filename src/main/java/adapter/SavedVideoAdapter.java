/*
 * Lists saved video posts through VideoPostAdapter, which does the paging, diffing and row
 * binding. A tapped post opens through VideoPostOpener.
 */
package adapter;

import android.content.Context;

import app.relatedposts.SavedVideoFragment;
import model.SavedVideoPost;

/**
 * The video saved list: thumbnail and title. A tap opens the post.
 */
public class SavedVideoAdapter extends VideoPostAdapter<SavedVideoPost> {

    /** The saved list screen the rows belong to; taps open their posts through it. */
    public interface VideoClickListener {
    }

    public final VideoClickListener listener;

    public SavedVideoAdapter(Context context, VideoClickListener listener) {
        // The accessors tell the base adapter how to read a SavedVideoPost: id gives row identity,
        // while postId, title and thumb decide content changes.
        super(context, post -> post.id, post -> post.postId, post -> post.title, post -> post.thumb);
        this.listener = listener;
    }

    @Override
    protected void onPostClick(VideoHolder holder) {
        SavedVideoPost post = tappedPost(holder);
        if (post != null) {
            // The listener given to the constructor must be a SavedVideoFragment, or this cast
            // throws ClassCastException on a tap.
            SavedVideoFragment fragment = (SavedVideoFragment) listener;
            VideoPostOpener.open(fragment, fragment.toBundle(post));
        }
    }
}
