/*
 * Fetches the posts related to an open mub post, page by page, through ModulePageWorker. request
 * picks a source from the post's tab or, failing that, the first mub tab, and adds the post's
 * labels and id. The paging getters and store use one related cursor in AppPrefs that all related
 * views share. Row writing is handed to the inherited storeRelated.
 */
package com.soldenix.app.service.modules.mub;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePageWorker;
import com.soldenix.app.service.modules.PostSource;

import java.util.List;

import app.category.MubCategory;
import app.config.AppPrefs;

/**
 * Fetches the posts related to the mub post on screen (input "post_id", "b_categories" and, when
 * it came from a tab, "module_id"): the posts of its source filed under its labels, without
 * itself. A refresh replaces the related list with the first page, a load more ("is_load_more")
 * adds the next one. Enqueued as "related_mub_post_refresh_work" and
 * "related_mub_post_load_more_work".
 */
public class MubRelatedPostWorker extends ModulePageWorker {

    public MubRelatedPostWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected String[] request(AppDatabase database) {
        // A missing module_id reads as 0. When no tab matches, the first mub tab supplies the
        // source; only with no tabs at all is there no request.
        MubCategory category = database.mubCategoryDao().getByModuleId(getInputData().getInt("module_id", 0));
        if (category == null) {
            List<MubCategory> categories = database.mubCategoryDao().getAll();
            if (categories.isEmpty()) return null;
            category = categories.get(0);
        }
        // The labels fill the category slot and the post id the last slot; the query slot stays
        // null.
        return new String[]{category.source, category.apiUrl,
                getInputData().getString("b_categories"), null, getInputData().getString("post_id")};
    }

    @Override
    protected String nextPageToken(Context context) {
        // One shared key rather than one per post, so the related paging state always belongs to
        // the last post fetched for.
        return AppPrefs.getBloggerMubNextPageTokenRelated(context);
    }

    @Override
    protected int nextPageNumber(Context context) {
        return AppPrefs.getWpMubPageNumberRelated(context);
    }

    @Override
    protected void store(Context context, AppDatabase database, PostSource.Page page, int pageNumber, boolean isLoadMore) {
        // The refresh-or-append choice and the row writes happen in the inherited storeRelated;
        // the paging state is moved on here only after it returns.
        storeRelated(database, page, isLoadMore);
        AppPrefs.setBloggerMubNextPageTokenRelated(context, page.nextPageToken);
        AppPrefs.setWpMubPageNumberRelated(context, pageNumber + 1);
    }
}
