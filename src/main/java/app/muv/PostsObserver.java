/*
 * Routes LiveData updates from a related-posts screen to that screen's list and its load-more
 * state. One class serves two observers, chosen by kind. Kind 0 expects a PagedList and hands it
 * to the fragment adapter's differ. Any other kind expects a list of WorkInfo and switches the
 * fragment between loading and idle, based on the first entry. Null values, empty lists and a
 * missing adapter are ignored, so such an update is dropped.
 */
package app.muv;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.adapter.MuvRelatedPostsAdapter;
import app.posts.VideoDetailBaseFragment;

import java.util.List;
import java.util.Objects;

public final class PostsObserver implements Observer {

    /**
     * Selects the branch in onChanged: 0 means paged posts, and every other value means load-more
     * work infos.
     */
    public final int kind;

    public final RelatedPostsFragment fragment;

    public PostsObserver(RelatedPostsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {

        switch (this.kind) {
            case 0:
                RelatedPostsFragment relatedPostsFragment = this.fragment;
                PagedList postResult = (PagedList) value;
                Objects.requireNonNull(relatedPostsFragment);
                if (postResult != null) {
                    MuvRelatedPostsAdapter relatedPostsAdapter = relatedPostsFragment.adapter;
                    if (relatedPostsAdapter != null) {
                        relatedPostsAdapter.differ.submitList(postResult);
                        return;
                    }
                    return;
                }
                return;
            default:
                VideoDetailBaseFragment videoDetailBaseFragment = this.fragment;
                List list = (List) value;
                Objects.requireNonNull(videoDetailBaseFragment);
                // A null or empty work list leaves the load-more state unchanged.
                if (list != null && !list.isEmpty()) {
                    // the first work info tells whether loading more has finished
                    if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                        videoDetailBaseFragment.setLoadMoreLoading();
                        return;
                    } else {
                        videoDetailBaseFragment.setLoadMoreIdle();
                        return;
                    }
                }
        }
    }
}
