/*
 * Reuses PostsAdapter for the related posts under a video module player. It exposes PostsAdapter's
 * postList differ as differ and turns the options action into a favourite callback.
 */
package adapters;

import android.content.Context;

import androidx.paging.AsyncPagedListDiffer;

import com.soldenix.app.posts.adapter.PostsAdapter;
import com.soldenix.app.posts.model.PostItem;

/**
 * The related posts under a video module's player: thumbnail, title and date. A tap opens the
 * post; the options button or a long press opens its sheet with the favourite button.
 */
public class PostListAdapter extends PostsAdapter {

    /** Receives the taps, with the row's position in the list (native ad rows included). */
    public interface PostClickListener extends PostsAdapterListener {
        void onPostFavoriteClick(int position);

        /** The options button and a long press open the sheet with the favourite button. */
        @Override
        default void onPostOptionsClick(int position) {
            // As a default method, both the options button and a long press end in
            // onPostFavoriteClick with the same position, so an implementer writes only that one
            // method.
            onPostFavoriteClick(position);
        }
    }

    /** The paged posts (postList); the fragments hand it each new list and read the tapped post from it. */
    public final AsyncPagedListDiffer<PostItem> differ = postList;

    public PostListAdapter(Context context, PostClickListener listener) {
        // The listener goes straight to PostsAdapter, which delivers the taps.
        super(context, listener);
    }
}
