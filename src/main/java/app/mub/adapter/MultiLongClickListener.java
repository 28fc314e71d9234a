/*
 * Long-click listener for four source and post pairs, with kind recording which constructor built
 * it: 0 a Context with a MubPost, 1 a PostRowViewHolder with a MubPost, 2 a MuvPostViewHolder with
 * a MuvPost, 3 a VideoPostViewHolder with a VideoPost. onLongClick casts source and target back by
 * kind, and every branch returns false.
 */
package app.mub.adapter;

import android.content.Context;
import android.view.View;

import java.util.Objects;

import com.soldenix.app.model.MubPost;
import app.adapter.MuvPostListAdapter;
import com.soldenix.app.model.MuvPost;
import mubmodel.VideoPost;

public final class MultiLongClickListener implements View.OnLongClickListener {
    public final int kind;
    /**
     * Held as Object; its runtime type is fixed by the constructor together with kind.
     */
    public final Object source;
    public final Object target;

    public MultiLongClickListener(Context source, MubPost target) {
        kind = 0;
        this.source = source;
        this.target = target;
    }

    public MultiLongClickListener(MubVideoListAdapter.PostRowViewHolder source, MubPost target) {
        kind = 1;
        this.source = source;
        this.target = target;
    }

    public MultiLongClickListener(MuvPostListAdapter.MuvPostViewHolder source, MuvPost target) {
        kind = 2;
        this.source = source;
        this.target = target;
    }

    public MultiLongClickListener(VideoPostAdapter.VideoPostViewHolder source, VideoPost target) {
        kind = 3;
        this.source = source;
        this.target = target;
    }

    // Long clicks are never consumed, so the view's context menu still opens
    @Override
    public final boolean onLongClick(View view) {
        // The casts cannot fail for values set by the constructors, since each constructor assigns
        // kind together with matching types; kind 3 is handled by default.
        switch (kind) {
            case 0:
                {
                    // Kind 0 does not check source, so a listener built with a null Context still
                    // returns false.
                    Context source = (Context) this.source;
                    MubPost target = (MubPost) this.target;
                    int viewType = MubPagedPostAdapter.MubPostViewHolder.VIEW_TYPE;
                    return false;
                }
            case 1:
                {
                    MubVideoListAdapter.PostRowViewHolder source = (MubVideoListAdapter.PostRowViewHolder) this.source;
                    MubPost target = (MubPost) this.target;
                    int viewType = MubVideoListAdapter.PostRowViewHolder.VIEW_TYPE;
                    // Kinds 1 to 3 throw NullPointerException when built with a null holder.
                    Objects.requireNonNull(source);
                    return false;
                }
            case 2:
                {
                    MuvPostListAdapter.MuvPostViewHolder source = (MuvPostListAdapter.MuvPostViewHolder) this.source;
                    MuvPost target = (MuvPost) this.target;
                    int viewType = MuvPostListAdapter.MuvPostViewHolder.VIEW_TYPE;
                    Objects.requireNonNull(source);
                    return false;
                }
            default:
                {
                    VideoPostAdapter.VideoPostViewHolder source = (VideoPostAdapter.VideoPostViewHolder) this.source;
                    VideoPost target = (VideoPost) this.target;
                    int viewType = VideoPostAdapter.VideoPostViewHolder.VIEW_TYPE;
                    Objects.requireNonNull(source);
                    return false;
                }
        }
    }
}
