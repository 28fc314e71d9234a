/*
 * Builds the related-posts request for the shared page worker and keeps its paging position.
 * request picks the muv category and packs the query, nextPageToken and nextPageNumber give the
 * saved position for a load more, and store writes a fetched page and moves that position on. The
 * Blogger token and WordPress page number are single preferences, not keyed by category or post.
 */
package com.soldenix.app.service.modules.muv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MuvCategory;
import app.config.AppPrefs;

/**
 * Fetches the posts related to the muv post on screen (input "post_id", "b_categories" and, when
 * it came from a tab, "module_id"): the posts of its source filed under its labels, without
 * itself. A refresh replaces the related list with the first page, a load more ("is_load_more")
 * adds the next one. Enqueued as "related_muv_post_refresh_work" and
 * "related_muv_post_load_more_work".
 */
public class MuvRelatedPostWorker extends ModulePageWorker {

    public MuvRelatedPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected String[] request(AppDatabase database) {
        // module_id reads as 0 when absent. If no category has that module id, the first stored
        // category is used instead, and with no categories at all request returns null.
        MuvCategory category = database.muvCategoryDao().getByModuleId(getInputData().getInt("module_id", 0));
        if (category == null) {
            List<MuvCategory> categories = database.muvCategoryDao().getAll();
            if (categories.isEmpty()) return null;
            category = categories.get(0);
        }
        // The slots are positional: source, apiUrl, the shown post's labels, a fourth slot left
        // null, then the shown post's id.
        return new String[]{category.source, category.apiUrl,
                getInputData().getString("b_categories"), null, getInputData().getString("post_id")};
    }

    @Override
    protected String nextPageToken(Context context) {
        return AppPrefs.getBloggerMuvNextPageTokenRelated(context);
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMuvPageNumberRelated(context);
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        // The rows go in first and the paging position is saved after, so a throw from
        // storeRelated leaves the old position in place.
        storeRelated(database, page, isLoadMore);
        AppPrefs.setBloggerMuvNextPageTokenRelated(context, page.nextPageToken);
        // The saved page number is one past the page just stored. For example, storing page 1
        // saves 2.
        AppPrefs.setWpMuvPageNumberRelated(context, pageNumber + 1);
    }
}
