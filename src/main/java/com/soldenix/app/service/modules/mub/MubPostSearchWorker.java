/*
 * Runs a mub search through the shared ModulePageWorker paging. request builds the query from the
 * first mub tab's source, and nextPageToken and nextPageNumber read the search's paging state from
 * AppPrefs. store writes each page's rows and then advances that state. The paging keys are single
 * rather than per tab, so every mub search reads and moves the same cursor.
 */
package com.soldenix.app.service.modules.mub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MubCategory;
import app.config.AppPrefs;

/**
 * Searches the mub source (that of the first tab) for input "search_query" and stores the results
 * with the mub posts under ModulePosts.SEARCH_MODULE_ID. A new search replaces the results, a load
 * more ("is_load_more") adds the next page. Enqueued as "mub_post_search_refresh_work" and
 * "mub_post_search_load_more_work".
 */
public class MubPostSearchWorker extends ModulePageWorker {

    public MubPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected String[] request(AppDatabase database) {
        String query = getInputData().getString("search_query");
        List<MubCategory> categories = database.mubCategoryDao().getAll();
        // An empty or missing query, or no mub tab to take a source from, yields null and no
        // request is built.
        if (TextUtils.isEmpty(query) || categories.isEmpty()) {
            return null;
        }
        MubCategory category = categories.get(0);
        // Slots are source, apiUrl, category, query, post id; a search fills the first two and the
        // query, and leaves the category and post id null.
        return new String[]{category.source, category.apiUrl, null, query, null};
    }

    @Override
    protected String nextPageToken(Context context) {
        return AppPrefs.getBloggerMubNextPageTokenSearch(context);
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMubPageNumberSearch(context);
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        // Tagging rows with SEARCH_MODULE_ID keeps them in the same mub post table as the tabs
        // while letting them be cleared apart from the tab rows.
        List<MubPost> posts = MubPosts.toMubPosts(page.posts, ModulePosts.SEARCH_MODULE_ID);
        database.runInTransaction(() -> {
            // Only a fresh search clears old results; a load more appends. Both steps run in one
            // transaction, so the list is never briefly empty.
            if (!isLoadMore) {
                database.mubPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
            }
            database.mubPostDao().insertAll(posts);
        });
        AppPrefs.setBloggerMubNextPageTokenSearch(context, page.nextPageToken);
        // Stores the number after the page just fetched: pageNumber 1 saves 2. The Blogger token
        // is saved as the page gave it, null included. Both writes follow the committed rows.
        AppPrefs.setWpMubPageNumberSearch(context, pageNumber + 1);
    }
}
