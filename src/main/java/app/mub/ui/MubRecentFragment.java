/*
 * Fills in ModuleSavedListFragment for the recent mub list: the constructor passes the layout, the
 * list view id, the empty icon, the refresh worker class and its work name. The overrides then
 * supply the adapter, its differ, the refreshed flag and the paged query over the recent mub post
 * table. createBundle turns one GridPostItem row into the post bundle through PostBundles.of.
 */
package app.mub.ui;

import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;

import com.soldenix.R;
import com.soldenix.app.service.modules.mub.MubPostRecentWorker;

import app.base.ModuleSavedListFragment;
import app.base.PostBundles;
import app.config.AppPrefs;
import app.mub.adapter.MubPostGridAdapter;
import mubmodel.GridPostItem;

/**
 * The mub recently watched list, built by MubPostRecentWorker (see ModuleSavedListFragment) since
 * the last opened post or reset. Taps and long presses are handled by MubPostGridAdapter.
 */
public class MubRecentFragment extends ModuleSavedListFragment<GridPostItem, MubPostGridAdapter>
        implements MubPostGridAdapter.MubPostActionListener {

    public MubRecentFragment() {
        // The last argument is the work name; it differs from the one MubSavedFragment passes, so
        // the two lists name their refresh works apart.
        super(R.layout.fragment_mub_post_list, R.id.rvMubList, R.drawable.ic_mub_tv_96dp,
                MubPostRecentWorker.class, "recent_mub_post_refresh_work");
    }

    @Override
    protected MubPostGridAdapter createAdapter() {
        // This fragment is passed as the adapter's listener, so row taps and long presses call
        // back into it.
        return new MubPostGridAdapter(requireContext(), this);
    }

    @Override
    protected AsyncPagedListDiffer<GridPostItem> differ() {
        // Reads the adapter field, so the adapter must already exist when the base asks for the
        // differ, or this throws NullPointerException.
        return adapter.differ;
    }

    @Override
    protected boolean isRefreshed() {
        return AppPrefs.isRecentMubRefreshed(requireContext());
    }

    @Override
    protected DataSource.Factory<Integer, GridPostItem> getPosts() {
        return viewModel.repository.database.recentMubPostDao().getPagedPosts();
    }

    /** The post bundle of a row, as the detail screens read it. */
    public final Bundle createBundle(GridPostItem item) {
        // The int flags isExternal and isEmbed become booleans; only the value 1 counts as true,
        // so 0 or any other number gives false.
        return PostBundles.of(item.id, item.title, item.date, item.dateMillis, item.content, item.type,
                item.posta, item.thumbnail, item.thumbFull, item.videoUrl, item.xStreamData, item.url,
                item.categories, item.tags, item.isExternal == 1, item.isEmbed == 1);
    }
}
