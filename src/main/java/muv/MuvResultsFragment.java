/*
 * Supplies the muv-specific hooks of the generic module search screen: the adapter and its differ,
 * and reading and clearing results stored in the muv post table under
 * ModulePosts.SEARCH_MODULE_ID. It also resets the Blogger and WordPress paging state and builds
 * post bundles. postBundle and detailActivity are package-level helpers that MuvSavedFragment
 * reuses, so both lists open posts the same way.
 */
package muv;

import android.os.Bundle;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.DataSource;

import com.soldenix.R;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.muv.MuvPostSearchWorker;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;

import app.adapter.MuvPostListAdapter;
import app.base.ModuleSearchFragment;
import app.base.PostBundles;
import app.config.AppPrefs;

/**
 * Searches the muv posts through MuvPostSearchWorker (see ModuleSearchFragment).
 */
public class MuvResultsFragment extends ModuleSearchFragment<MuvPost, MuvPostListAdapter>
        implements MuvPostListAdapter.PostClickListener {

    public MuvResultsFragment() {
        // Passes the base class the tag "muv", the title, the icon, the search worker and the Exo,
        // YouTube and web detail screens.
        super("muv", R.string.title_muv, R.drawable.ic_muv_outline_96dp, MuvPostSearchWorker.class,
                MuvPostDetailExoActivity.class, MuvPostDetailYoutubeActivity.class, MuvPostDetailWebActivity.class);
    }

    /** The post bundle of a muv post, as the detail screens read it. */
    static Bundle postBundle(MuvPost post) {
        // The post's url, categories and tags fill the slots that the mub screen fills with bUrl,
        // bCategories and bTags. The int flags become true only when they are exactly 1.
        return PostBundles.of(post.postId, post.title, post.date, post.dateMillis, post.content, post.format,
                post.posta, post.thumb, post.thumbFull, post.videoUrl, post.xStreamData, post.url,
                post.categories, post.tags, post.isWeb == 1, post.isIframe == 1);
    }

    /** The muv detail screen of a post bundle. */
    static Class<?> detailActivity(Bundle post) {
        // The three screens are passed in the same Exo, YouTube, web order as in the constructor,
        // so a saved post opens on the same screen a search result would.
        return PostBundles.detailActivity(post, MuvPostDetailExoActivity.class,
                MuvPostDetailYoutubeActivity.class, MuvPostDetailWebActivity.class);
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
    protected void deleteResults() {
        // Clears only the search rows. The saved list, stored under MuvPosts.SAVED_MODULE_ID in
        // the same table, is left alone.
        viewModel.repository.database.muvPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
    }

    @Override
    protected DataSource.Factory<Integer, MuvPost> getResults() {
        return viewModel.repository.database.muvPostDao().getPostsByModuleId(ModulePosts.SEARCH_MODULE_ID);
    }

    @Override
    protected void resetSearchPages() {
        // An empty Blogger token and WordPress page 1 restart both sources from their first page.
        AppPrefs.setBloggerMuvNextPageTokenSearch(requireContext(), "");
        AppPrefs.setWpMuvPageNumberSearch(requireContext(), 1);
    }

    @Override
    protected Bundle createBundle(MuvPost post) {
        return postBundle(post);
    }

    @Override
    public void onPostClick(int position) {
        openPost(position);
    }
}
