/*
 * Supplies the mub-specific hooks of the generic module search screen: the paged adapter and its
 * differ, and the DAO calls that read and clear results stored under ModulePosts.SEARCH_MODULE_ID.
 * It also resets the Blogger and WordPress paging state and builds the bundle a tapped post opens
 * with. Search results share the mub post table with other rows and are told apart only by that
 * module id.
 */
package mub;

import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;

import com.soldenix.R;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.mub.MubPostSearchWorker;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.mub.MubPostDetailYoutubeActivity;

import app.base.ModuleSearchFragment;
import app.base.PostBundles;
import app.config.AppPrefs;
import app.mub.adapter.MubPagedPostAdapter;

/**
 * Searches the mub posts through MubPostSearchWorker (see ModuleSearchFragment).
 */
public class MubResultsFragment extends ModuleSearchFragment<MubPost, MubPagedPostAdapter>
        implements MubPagedPostAdapter.MubPostClickListener {

    public MubResultsFragment() {
        // Passes the base class the tag "mub", the title, the icon, the search worker and the Exo,
        // YouTube and web detail screens, in that order.
        super("mub", R.string.title_mub, R.drawable.ic_mub_tv_96dp, MubPostSearchWorker.class,
                MubPostDetailExoActivity.class, MubPostDetailYoutubeActivity.class, MubPostDetailWebActivity.class);
    }

    @Override
    protected MubPagedPostAdapter createAdapter() {
        return new MubPagedPostAdapter(requireContext(), this);
    }

    @Override
    protected AsyncPagedListDiffer<MubPost> differ() {
        return adapter.differ;
    }

    @Override
    protected void deleteResults() {
        // Deletes only the rows under the search module id. Rows under other module ids in the
        // same table are left alone.
        viewModel.repository.database.mubPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
    }

    @Override
    protected DataSource.Factory<Integer, MubPost> getResults() {
        return viewModel.repository.database.mubPostDao().getPostsByModuleId(ModulePosts.SEARCH_MODULE_ID);
    }

    @Override
    protected void resetSearchPages() {
        // An empty page token and page number 1 make the next search start from the first page of
        // both sources.
        AppPrefs.setBloggerMubNextPageTokenSearch(requireContext(), "");
        AppPrefs.setWpMubPageNumberSearch(requireContext(), 1);
    }

    @Override
    protected Bundle createBundle(MubPost post) {
        // isWeb and isIframe are stored as ints. Comparing them with 1 gives the booleans
        // PostBundles.of takes, so any value other than 1, including 0, counts as false.
        return PostBundles.of(post.postId, post.title, post.date, post.dateMillis, post.content, post.format,
                post.posta, post.thumb, post.thumbFull, post.videoUrl, post.xStreamData, post.bUrl,
                post.bCategories, post.bTags, post.isWeb == 1, post.isIframe == 1);
    }

    @Override
    public void onLoadItem(int position) {
        openPost(position);
    }
}
