/*
 * Turns the RecentPost values that mub fetches and lookups yield into the mub module's three row
 * types, and lists the sources the mub list workers search. The workers in this package call these
 * static methods; no state is kept between calls. Every converter copies fields one by one into a
 * fresh object, so a field added to RecentPost reaches a row type only when it is copied here.
 */
package com.soldenix.app.service.modules.mub;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;

import java.util.ArrayList;
import java.util.List;

import app.category.MubCategory;
import app.favorites.SavedMubPost;
import app.model.RecentPost;
import com.soldenix.app.service.modules.ModulePosts;
import mubmodel.GridPostItem;

/**
 * The mub module's rows made from the posts its sources give.
 */
public final class MubPosts {

    /** The distinct {source, apiUrl} pairs of the mub tabs. */
    public static List<String[]> sources(AppDatabase database) {
        // One pair per tab, so two tabs on the same source and API URL add the pair twice until
        // distinctSources collapses them.
        List<String[]> sources = new ArrayList<>();
        for (MubCategory category : database.mubCategoryDao().getAll()) {
            sources.add(new String[]{category.source, category.apiUrl});
        }
        return ModulePosts.distinctSources(sources);
    }

    /**
     * Builds one new MubPost per post, in input order, all under the given module id; an empty
     * list gives an empty list. The link, labels and tags go into the b-prefixed fields, and
     * savedAt is not copied.
     */
    public static List<MubPost> toMubPosts(List<RecentPost> posts, int moduleId) {
        List<MubPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            MubPost row = new MubPost();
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
            row.bUrl = post.url;
            row.bCategories = post.categories;
            row.bTags = post.tags;
            row.isWeb = post.isWeb;
            row.isIframe = post.isIframe;
            rows.add(row);
        }
        return rows;
    }

    /**
     * Maps into the recently watched row, renaming several fields (postId to id, format to type,
     * thumb to thumbnail, isWeb to isExternal, isIframe to isEmbed), and keeps savedAt from the
     * post.
     */
    public static GridPostItem toRecentPost(RecentPost post) {
        GridPostItem row = new GridPostItem();
        row.id = post.postId;
        row.title = post.title;
        row.date = post.date;
        row.dateMillis = post.dateMillis;
        row.content = post.content;
        row.type = post.format;
        row.posta = post.posta;
        row.thumbnail = post.thumb;
        row.thumbFull = post.thumbFull;
        row.videoUrl = post.videoUrl;
        row.xStreamData = post.xStreamData;
        row.url = post.url;
        row.categories = post.categories;
        row.tags = post.tags;
        row.isExternal = post.isWeb;
        row.isEmbed = post.isIframe;
        row.savedAt = post.savedAt;
        return row;
    }

    /**
     * The same field mapping as toRecentPost, savedAt included, into the saved table's row type;
     * the two converters are written out separately, so each needs its own change when a field is
     * added.
     */
    public static SavedMubPost toSavedPost(RecentPost post) {
        SavedMubPost row = new SavedMubPost();
        row.id = post.postId;
        row.title = post.title;
        row.date = post.date;
        row.dateMillis = post.dateMillis;
        row.content = post.content;
        row.type = post.format;
        row.posta = post.posta;
        row.thumbnail = post.thumb;
        row.thumbFull = post.thumbFull;
        row.videoUrl = post.videoUrl;
        row.xStreamData = post.xStreamData;
        row.url = post.url;
        row.categories = post.categories;
        row.tags = post.tags;
        row.isExternal = post.isWeb;
        row.isEmbed = post.isIframe;
        row.savedAt = post.savedAt;
        return row;
    }
}
