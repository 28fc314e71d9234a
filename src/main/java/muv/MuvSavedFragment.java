/*
 * Shows the saved muv posts, read from the muv post table under MuvPosts.SAVED_MODULE_ID. The
 * layout, list id, icon, worker and unique work name are handed to the generic saved-list base
 * class, and isRefreshed reads the saved-refresh flag from preferences. A tap builds the same
 * bundle and picks the same detail screen as the muv search results, then adds the is_go_home
 * extra.
 */
package muv;

import android.content.Intent;
import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;

import com.soldenix.R;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.muv.MuvPostSavedWorker;
import com.soldenix.app.service.modules.muv.MuvPosts;

import app.adapter.MuvPostListAdapter;
import app.base.ModuleSavedListFragment;
import app.config.AppPrefs;
import app.mub.adapter.BundleIntents;

/**
 * The muv saved list, built by MuvPostSavedWorker (see ModuleSavedListFragment) since the last
 * saved post or reset. A tapped poster opens its detail screen.
 */
public class MuvSavedFragment extends ModuleSavedListFragment<MuvPost, MuvPostListAdapter>
        implements MuvPostListAdapter.PostClickListener {

    public MuvSavedFragment() {
        super(R.layout.fragment_muv_post_search, R.id.rvMuvList, R.drawable.ic_muv_outline_96dp,
                MuvPostSavedWorker.class, "saved_muv_post_refresh_work");
    }

    @Override
    protected MuvPostListAdapter createAdapter() {
        return new MuvPostListAdapter(requireContext(), this);
    }

    @Override
    protected AsyncPagedListDiffer<MuvPost> differ() {
        return adapter.differ;
    }

    @Override
    protected boolean isRefreshed() {
        return AppPrefs.isSavedMuvRefreshed(requireContext());
    }

    @Override
    protected DataSource.Factory<Integer, MuvPost> getPosts() {
        return viewModel.repository.database.muvPostDao().getPostsByModuleId(MuvPosts.SAVED_MODULE_ID);
    }

    @Override
    public void onPostClick(int position) {
        MuvPost post = adapter.differ.getItem(position);
        // getItem returns null for a position whose page is not loaded yet, so such a tap is
        // ignored.
        if (post == null) return;
        Bundle bundle = MuvResultsFragment.postBundle(post);
        // The bundle is placed in the intent under "i_bundle" and is also passed to openActivity
        // together with the chosen screen.
        Intent intent = BundleIntents.newIntentWithBundle("i_bundle", bundle);
        // isGoHome comes from the base class and travels to the detail screen as the is_go_home
        // extra.
        intent.putExtra("is_go_home", isGoHome);
        openActivity(intent, MuvResultsFragment.detailActivity(bundle), bundle);
    }
}
