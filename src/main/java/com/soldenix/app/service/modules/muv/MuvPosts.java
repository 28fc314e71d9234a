/*
 * Turns the RecentPost values that muv fetches and lookups yield into the muv module's row types,
 * and lists the sources the muv list workers search. The muv workers call these static methods;
 * nothing is kept between calls. MuvPost rows for the tabs, search and saved list share one table
 * and differ only by module id, and each converter copies fields one by one into fresh objects.
 */
package com.soldenix.app.service.modules.muv;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MuvPost;
import com.soldenix.app.model.RecentMuvPost;

import java.util.ArrayList;
import java.util.List;

import app.category.MuvCategory;
import app.model.RecentPost;
import com.soldenix.app.service.modules.ModulePosts;

/**
 * The muv module's rows made from the posts its sources give.
 */
public final class MuvPosts {

    /** The module id under which the muv saved list is stored with the muv posts. */
    public static final int SAVED_MODULE_ID = -2;

    /** The distinct {source, apiUrl} pairs of the muv tabs. */
    public static List<String[]> sources(AppDatabase database) {
        // One pair per tab; duplicate pairs from tabs on the same source are collapsed by
        // distinctSources.
        List<String[]> sources = new ArrayList<>();
        for (MuvCategory category : database.muvCategoryDao().getAll()) {
            sources.add(new String[]{category.source, category.apiUrl});
        }
        return ModulePosts.distinctSources(sources);
    }

    /**
     * Makes one new MuvPost per post, in input order, all under the given module id; an empty list
     * gives an empty list. Field names match RecentPost one to one, and savedAt is not copied.
     */
    public static List<MuvPost> toMuvPosts(List<RecentPost> posts, int moduleId) {
        List<MuvPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            MuvPost row = new MuvPost();
            row.moduleId = moduleId;
            row.postId = post.postId;
            row.title = post.title;
            row.date = post.date;
            row.dateMillis = post.dateMillis;
            row.content = post.content;
            row.format = post.format;
            row.posta = post.posta;
            row.thumb = post.thumb;
            row.thumbFull = post.thumbFull;
            row.videoUrl = post.videoUrl;
            row.xStreamData = post.xStreamData;
            row.url = post.url;
            row.categories = post.categories;
            row.tags = post.tags;
            row.isWeb = post.isWeb;
            row.isIframe = post.isIframe;
            rows.add(row);
        }
        return rows;
    }

    /**
     * Makes the recently watched rows in input order, keeping savedAt from each post and setting
     * no module id, since they go into their own table.
     */
    public static List<RecentMuvPost> toRecentPosts(List<RecentPost> posts) {
        List<RecentMuvPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            RecentMuvPost row = new RecentMuvPost();
            row.postId = post.postId;
            row.title = post.title;
            row.date = post.date;
            row.dateMillis = post.dateMillis;
            row.content = post.content;
            row.format = post.format;
            row.posta = post.posta;
            row.thumb = post.thumb;
            row.thumbFull = post.thumbFull;
            row.videoUrl = post.videoUrl;
            row.xStreamData = post.xStreamData;
            row.url = post.url;
            row.categories = post.categories;
            row.tags = post.tags;
            row.isWeb = post.isWeb;
            row.isIframe = post.isIframe;
            row.savedAt = post.savedAt;
            rows.add(row);
        }
        return rows;
    }
}
