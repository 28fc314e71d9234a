package app.posts;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.soldenix.app.posts.model.PostsResult;

import java.util.List;

/**
 * Observer for a {@link PostListFragment}: type 0 receives the post list and hands it to the
 * adapter; any other type receives the load-more work state and toggles the loading UI.
 */
public final class PostObserver implements Observer {

    public final int type;

    public final PostListFragment owner;

    @Override
    public final void onChanged(Object value) {
        // Type 0 takes a PostsResult and ignores it while null or while the adapter isn't created
        // yet. Any other type takes a WorkInfo list.
        switch (type) {
            case 0: {
                PostsResult result = (PostsResult) value;
                if (result != null && owner.adapter != null) {
                    owner.adapter.postList.setResult(result);
                }
                return;
            }
            default: {
                List list = (List) value;
                if (list != null && !list.isEmpty()) {
                    // Only the first WorkInfo decides. A null or empty list leaves the loading UI
                    // as it is.
                    if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                        owner.showLoading();
                    } else {
                        owner.hideLoading();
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
}
