/*
 * Loads one mub tab, chosen by input module_id, page by page through ModulePageWorker. request
 * turns the tab's category row into a fetch, and the two paging getters read that tab's own
 * Blogger token and WordPress page number. store replaces or extends the tab's rows and then moves
 * the tab's paging state on. Every step keys on the same module id, so tabs never share rows or
 * cursors.
 */
package com.soldenix.app.service.modules.mub;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MubCategory;
import app.config.AppPrefs;

/**
 * Fetches a page of a mub tab (input "module_id") from its Blogger or WordPress source into the
 * database. A refresh replaces the tab's posts with the first page; a load more ("is_load_more")
 * adds the next page, found through the tab's Blogger next-page token or WordPress page number.
 * Enqueued as "mub_post_refresh_work{id}" and "mub_load_more_work{id}".
 */
public class MubPostWorker extends ModulePageWorker {

    public MubPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private int moduleId() {
        // A missing input reads as 0, which is then looked up like any other id.
        return getInputData().getInt("module_id", 0);
    }

    @Override
    protected String[] request(AppDatabase database) {
        MubCategory category = database.mubCategoryDao().getByModuleId(moduleId());
        // With no tab row for this id there is no request. The tab's category id fills the third
        // slot, and the query and post id stay null.
        return category == null ? null : new String[]{category.source, category.apiUrl, category.categoryId, null, null};
    }

    @Override
    protected String nextPageToken(Context context) {
        // Keyed by module id, so each tab keeps its own Blogger token and WordPress page number.
        return AppPrefs.getBloggerMubNextPageToken(context, moduleId());
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMubPageNumber(context, moduleId());
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        int moduleId = moduleId();
        List<MubPost> posts = MubPosts.toMubPosts(page.posts, moduleId);
        database.runInTransaction(() -> {
            if (!isLoadMore) {
                // A refresh drops only this tab's rows; other tabs and the search rows, stored
                // under other module ids, stay.
                database.mubPostDao().deleteByModuleId(moduleId);
            }
            database.mubPostDao().insertAll(posts);
        });
        AppPrefs.setBloggerMubNextPageToken(context, moduleId, page.nextPageToken);
        // Written after the transaction commits; with pageNumber + 1, fetching page 3 leaves 4 for
        // the next load more.
        AppPrefs.setWpMubPageNumber(context, moduleId, pageNumber + 1);
    }
}
