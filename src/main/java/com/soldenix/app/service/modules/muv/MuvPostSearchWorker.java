/*
 * Runs a muv search through the shared ModulePageWorker paging. request builds the query from the
 * first muv tab's source, and the two paging getters read the search's Blogger token and WordPress
 * page number from AppPrefs. store writes the rows and then advances those values. The keys are
 * single rather than per tab, so every muv search shares one cursor.
 */
package com.soldenix.app.service.modules.muv;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.ModulePosts;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MuvCategory;
import app.config.AppPrefs;

/**
 * Searches the muv source (that of the first tab) for input "search_query" and stores the results
 * with the muv posts under ModulePosts.SEARCH_MODULE_ID. A new search replaces the results, a load
 * more ("is_load_more") adds the next page. Enqueued as "muv_post_search_refresh_work" and
 * "muv_post_search_load_more_work".
 */
public class MuvPostSearchWorker extends ModulePageWorker {

    public MuvPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected String[] request(AppDatabase database) {
        String query = getInputData().getString("search_query");
        List<MuvCategory> categories = database.muvCategoryDao().getAll();
        // With an empty or missing query, or no muv tab to take a source from, request yields null
        // and nothing is fetched.
        if (TextUtils.isEmpty(query) || categories.isEmpty()) {
            return null;
        }
        MuvCategory category = categories.get(0);
        // Slots are source, apiUrl, category, query, post id; here only the source pair and the
        // query are filled.
        return new String[]{category.source, category.apiUrl, null, query, null};
    }

    @Override
    protected String nextPageToken(Context context) {
        return AppPrefs.getBloggerMuvNextPageTokenSearch(context);
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMuvPageNumberSearch(context);
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        // SEARCH_MODULE_ID lets the results share the muv post table with the tabs while being
        // cleared on their own.
        List<MuvPost> posts = MuvPosts.toMuvPosts(page.posts, ModulePosts.SEARCH_MODULE_ID);
        database.runInTransaction(() -> {
            // A fresh search clears the old results before inserting; a load more only appends.
            // Both run in one transaction, so the list never shows empty in between.
            if (!isLoadMore) {
                database.muvPostDao().deleteByModuleId(ModulePosts.SEARCH_MODULE_ID);
            }
            database.muvPostDao().insertAll(posts);
        });
        AppPrefs.setBloggerMuvNextPageTokenSearch(context, page.nextPageToken);
        // Saves the page after the one fetched: pageNumber 2 stores 3. The token is stored as the
        // page gave it, null included, after the rows commit.
        AppPrefs.setWpMuvPageNumberSearch(context, pageNumber + 1);
    }
}
