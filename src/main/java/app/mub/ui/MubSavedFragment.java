/*
 * Fills in ModuleSavedListFragment for the saved mub list, which reads rows from the saved mub
 * post table through MubPostListAdapter. The constructor hands the base the layout, ids, worker
 * class and work name. createBundle turns a SavedMubPost row into the post bundle the detail
 * screens read.
 */
package app.mub.ui;

import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;

import com.soldenix.R;
import com.soldenix.app.service.modules.mub.MubPostSavedWorker;

import app.base.ModuleSavedListFragment;
import app.base.PostBundles;
import app.config.AppPrefs;
import app.mub.adapter.MubPostListAdapter;
import app.favorites.SavedMubPost;

/**
 * The mub saved list, built by MubPostSavedWorker (see ModuleSavedListFragment). Taps and long
 * presses are handled by MubPostListAdapter.
 */
public class MubSavedFragment extends ModuleSavedListFragment<SavedMubPost, MubPostListAdapter>
        implements MubPostListAdapter.MubPostListListener {

    public MubSavedFragment() {
        // Same layout, list id and empty icon as MubRecentFragment; only the worker class and the
        // work name differ.
        super(R.layout.fragment_mub_post_list, R.id.rvMubList, R.drawable.ic_mub_tv_96dp,
                MubPostSavedWorker.class, "saved_mub_post_refresh_work");
    }

    @Override
    protected MubPostListAdapter createAdapter() {
        // This fragment is the adapter's listener, so taps and long presses on saved rows come
        // back here.
        return new MubPostListAdapter(requireContext(), this);
    }

    @Override
    protected AsyncPagedListDiffer<SavedMubPost> differ() {
        return adapter.differ;
    }

    @Override
    protected boolean isRefreshed() {
        return AppPrefs.isSavedMubRefreshed(requireContext());
    }

    @Override
    protected DataSource.Factory<Integer, SavedMubPost> getPosts() {
        // Pages come from the saved mub post table, not the recent one, although both lists share
        // a layout.
        return viewModel.repository.database.savedMubPostDao().getPagedPosts();
    }

    /** The post bundle of a row, as the detail screens read it. */
    public final Bundle createBundle(SavedMubPost item) {
        // Only 1 in isExternal or isEmbed turns into true; for example isExternal 1 and isEmbed 0
        // give true and false.
        return PostBundles.of(item.id, item.title, item.date, item.dateMillis, item.content, item.type,
                item.posta, item.thumbnail, item.thumbFull, item.videoUrl, item.xStreamData, item.url,
                item.categories, item.tags, item.isExternal == 1, item.isEmbed == 1);
    }
}
