/*
 * Lists recently watched video posts through VideoPostAdapter, which does the paging, diffing and
 * row binding. A tapped post opens through VideoPostOpener.
 */
package adapter;

import android.content.Context;

import app.relatedposts.RecentVideoFragment;
import model.RecentVideoPost;

/**
 * The video recently watched list: thumbnail and title. A tap opens the post.
 */
public class RecentVideoAdapter extends VideoPostAdapter<RecentVideoPost> {

    /** The recently watched list screen the rows belong to; taps open their posts through it. */
    public interface VideoClickListener {
    }

    public final VideoClickListener listener;

    public RecentVideoAdapter(Context context, VideoClickListener listener) {
        // These accessors tell the base adapter how to read a RecentVideoPost: id gives row
        // identity, while postId, title and thumb decide whether a row's content changed.
        super(context, post -> post.id, post -> post.postId, post -> post.title, post -> post.thumb);
        this.listener = listener;
    }

    @Override
    protected void onPostClick(VideoHolder holder) {
        RecentVideoPost post = tappedPost(holder);
        if (post != null) {
            // The cast requires the listener passed to the constructor to be a
            // RecentVideoFragment; any other VideoClickListener throws ClassCastException on the
            // first tap.
            RecentVideoFragment fragment = (RecentVideoFragment) listener;
            VideoPostOpener.open(fragment, fragment.toBundle(post));
        }
    }
}
