/*
 * Paged adapter for a video sub-module tab's posts. The base adapter gets lambdas that read each
 * post's id, postId, title and thumb, and this class handles a row tap. The tap goes through the
 * owning VideoListFragment, which maps the row position to a post and builds the bundle; the post
 * then either opens at once or waits behind an interstitial.
 */
package postlist;

import android.content.Context;
import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;

import com.soldenix.app.ui.activities.MyMainActivity;

import java.util.Objects;

import adapter.VideoPostAdapter;
import app.relatedposts.VideoListFragment;
import model.VideoPost;

/**
 * The posts of a video sub-module tab: thumbnail and title. A tap opens the post; while an
 * interstitial is loaded it shows first and the post waits in the list's pendingBundle.
 */
public class VideoPostListAdapter extends VideoPostAdapter<VideoPost> {

    /** The list the rows belong to; taps are handled with it (a VideoListFragment). */
    public interface Listener {
    }

    public final Listener listener;
    /** The paged posts (the differ); the list hands it each new page list. */
    public final AsyncPagedListDiffer<VideoPost> postList = differ;

    public VideoPostListAdapter(Context context, Listener listener) {
        super(context, post -> post.id, post -> post.postId, post -> post.title, post -> post.thumb);
        this.listener = listener;
    }

    @Override
    protected void onPostClick(VideoHolder viewHolder) {
        // The position counts the ad rows of the list's adapter; getPost maps it back.
        VideoListFragment fragment = (VideoListFragment) listener;
        // Fails fast with a NullPointerException if the adapter was built without a listener.
        Objects.requireNonNull(fragment);
        VideoPost post = fragment.getPost(viewHolder.getAbsoluteAdapterPosition());
        // A null post, for example a position that is not a loaded post, ends the tap without
        // opening anything.
        if (post == null) {
            return;
        }
        Bundle bundle = fragment.buildPostBundle(post);
        // Stored before either branch, so the post is available to whatever opens it once the
        // interstitial closes.
        fragment.pendingBundle = bundle;
        MyMainActivity activity = (MyMainActivity) fragment.requireActivity();
        if (activity.isInterstitialLoaded()) {
            // its closing opens the post (VideoDeferredAction)
            activity.showInterstitialAd();
        } else {
            fragment.openPost(bundle);
        }
    }
}
