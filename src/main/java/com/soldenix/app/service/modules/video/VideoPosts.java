/*
 * Supplies the video workers with their source list and four converters. The converters take the
 * RecentPost records that the fetch and lookup code returns and turn them into sub-module list,
 * search, saved and recent rows. All four copy the same sixteen fields, renaming url to bUrl,
 * categories to bCategories and tags to bTags. Only the list rows get a module id, and only the
 * saved and recent rows keep savedAt, so a field added to RecentPost must be copied in each
 * converter to reach every table.
 */
package com.soldenix.app.service.modules.video;

import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.modules.ModulePosts;

import java.util.ArrayList;
import java.util.List;

import app.model.RecentPost;
import model.RecentVideoPost;
import model.SavedVideoPost;
import model.SearchVideoPost;
import model.VideoPost;
import modules.SubModuleEntry;

/**
 * The video module's rows made from the posts its Blogger and WordPress sub-modules give.
 */
public final class VideoPosts {

    /**
     * The sub-module type that marks Blogger and WordPress video sub-modules. Both the workers and
     * sources select by it.
     */
    public static final String TYPE_VIDEO = "sub_module_video";
    /**
     * The type of YouTube sub-modules. sources never includes them, since they are read through
     * YoutubeSource instead.
     */
    public static final String TYPE_YOUTUBE = "sub_module_youtube";

    /** The distinct {source, apiUrl} pairs of the post sub-modules. */
    public static List<String[]> sources(AppDatabase database) {
        List<String[]> sources = new ArrayList<>();
        // Only TYPE_VIDEO entries are read. No sub-modules gives an empty list.
        for (SubModuleEntry entry : database.subModuleDao().getByType(TYPE_VIDEO)) {
            sources.add(new String[]{entry.source, entry.apiUrl});
        }
        // Several sub-modules on the same source and URL, for example with different categories,
        // end up as one pair. The saved and recent lookups then search each feed once.
        return ModulePosts.distinctSources(sources);
    }

    /**
     * Every row gets the caller's moduleId, which VideoPostWorker's deleteByModuleId later matches
     * on refresh. There is one row per post in input order, and an empty input gives an empty
     * list.
     */
    public static List<VideoPost> toVideoPosts(List<RecentPost> posts, int moduleId) {
        List<VideoPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            VideoPost row = new VideoPost();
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
     * Search rows carry no module id. Each search replaces or extends the whole search table
     * instead of one module's part.
     */
    public static List<SearchVideoPost> toSearchPosts(List<RecentPost> posts) {
        List<SearchVideoPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            SearchVideoPost row = new SearchVideoPost();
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
     * Saved rows differ from search rows only by savedAt, copied from each post as findPosts
     * returned it.
     */
    public static List<SavedVideoPost> toSavedPosts(List<RecentPost> posts) {
        List<SavedVideoPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            SavedVideoPost row = new SavedVideoPost();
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
            // savedAt is copied here but not into list or search rows.
            row.savedAt = post.savedAt;
            rows.add(row);
        }
        return rows;
    }

    /**
     * The same field set as toSavedPosts, savedAt included, written as recent rows.
     */
    public static List<RecentVideoPost> toRecentPosts(List<RecentPost> posts) {
        List<RecentVideoPost> rows = new ArrayList<>();
        for (RecentPost post : posts) {
            RecentVideoPost row = new RecentVideoPost();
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
            row.savedAt = post.savedAt;
            rows.add(row);
        }
        return rows;
    }
}
