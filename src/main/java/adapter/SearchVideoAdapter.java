/*
 * Lists video search results through VideoPostAdapter, which handles paging, diffing and binding.
 * A tapped result opens through VideoPostOpener.
 */
package adapter;

import android.content.Context;

import app.relatedposts.SearchVideoFragment;
import model.SearchVideoPost;

/**
 * The video search results: thumbnail and title. A tap opens the post.
 */
public class SearchVideoAdapter extends VideoPostAdapter<SearchVideoPost> {

    /** The search screen the rows belong to; taps open their posts through it. */
    public interface VideoClickListener {
    }

    public final VideoClickListener listener;

    public SearchVideoAdapter(Context context, VideoClickListener listener) {
        // The accessors tell the base adapter how to read a SearchVideoPost: id for identity, and
        // postId, title and thumb for content comparison.
        super(context, post -> post.id, post -> post.postId, post -> post.title, post -> post.thumb);
        this.listener = listener;
    }

    @Override
    protected void onPostClick(VideoHolder holder) {
        SearchVideoPost post = tappedPost(holder);
        if (post != null) {
            // The listener given to the constructor must be a SearchVideoFragment, or this cast
            // throws ClassCastException when a row is tapped.
            SearchVideoFragment fragment = (SearchVideoFragment) listener;
            VideoPostOpener.open(fragment, fragment.toBundle(post));
        }
    }
}
