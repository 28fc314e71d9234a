package app.posts;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import com.soldenix.app.posts.adapter.PostsAdapter;
import com.soldenix.app.posts.model.PostItem;

import java.util.List;

/**
 * Observer for a {@link PostListFragment} or a {@link RelatedPostsFragment}: type 0 receives the
 * post list and hands it to the adapter; any other type receives the load-more work state and
 * toggles the load more button.
 */
public final class PostObserver implements Observer {

    public final int type;

    public final VideoDetailBaseFragment owner;

    @Override
    public final void onChanged(Object value) {
        // Type 0 takes a PagedList and ignores it while null or while the adapter isn't created
        // yet. Any other type takes a WorkInfo list.
        switch (type) {
            case 0: {
                PagedList<PostItem> result = (PagedList<PostItem>) value;
                PostsAdapter adapter = owner instanceof PostListFragment ? ((PostListFragment) owner).adapter
                        : ((RelatedPostsFragment) owner).adapter;
                if (result != null && adapter != null) {
                    adapter.postList.submitList(result);
                }
                return;
            }
            default: {
                List list = (List) value;
                if (list != null && !list.isEmpty()) {
                    // Only the first WorkInfo decides. A null or empty list leaves the loading UI
                    // as it is.
                    if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                        owner.setLoadMoreLoading();
                    } else {
                        owner.setLoadMoreIdle();
                    }
                }
                return;
            }
        }
    }

    public PostObserver(PostListFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    public PostObserver(RelatedPostsFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }
}
