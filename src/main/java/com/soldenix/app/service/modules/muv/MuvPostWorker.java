/*
 * Loads one muv tab, chosen by input module_id, page by page through ModulePageWorker. request
 * turns the tab's category row into a fetch, and the paging getters read that tab's own token and
 * page number. store replaces or extends the tab's rows and saves the next paging state in the
 * same transaction. Keying everything on module id keeps each tab's rows and cursor apart from the
 * others'.
 */
package com.soldenix.app.service.modules.muv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MuvCategory;
import app.config.AppPrefs;

/**
 * Fetches a page of a muv tab (input "module_id") from its Blogger or WordPress source into the
 * database. A refresh replaces the tab's posts with the first page; a load more ("is_load_more")
 * adds the next page, found through the tab's Blogger next-page token or WordPress page number.
 * Enqueued as "muv_post_refresh_work{id}" and "muv_load_more_work{id}".
 */
public class MuvPostWorker extends ModulePageWorker {

    public MuvPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private int moduleId() {
        // A missing input reads as 0 and is looked up like any other id.
        return getInputData().getInt("module_id", 0);
    }

    @Override
    protected String[] request(AppDatabase database) {
        MuvCategory category = database.muvCategoryDao().getByModuleId(moduleId());
        // With no category row for the id there is no request; otherwise the tab's category id
        // fills the third slot, and the query and post id stay null.
        return category == null ? null : new String[]{category.source, category.apiUrl, category.categoryId, null, null};
    }

    @Override
    protected String nextPageToken(Context context) {
        // Keyed by module id, so each tab pages independently.
        return AppPrefs.getBloggerMuvNextPageToken(context, moduleId());
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMuvPageNumber(context, moduleId());
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        int moduleId = moduleId();
        List<MuvPost> posts = MuvPosts.toMuvPosts(page.posts, moduleId);
        // A refresh clears only this tab's rows before inserting, so other tabs and the search and
        // saved rows, stored under other module ids, remain.
        database.runInTransaction(() -> {
            if (!isLoadMore) {
                database.muvPostDao().deleteByModuleId(moduleId);
            }
            database.muvPostDao().insertAll(posts);
            // before the rows show: reaching them may ask for the next page at once
            AppPrefs.setBloggerMuvNextPageToken(context, moduleId, page.nextPageToken);
            // Page 4 fetched stores 5. These writes follow insertAll, so a failed insert leaves
            // the paging state unchanged.
            AppPrefs.setWpMuvPageNumber(context, moduleId, pageNumber + 1);
        });
    }
}
