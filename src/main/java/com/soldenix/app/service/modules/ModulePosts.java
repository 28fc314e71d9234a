/*
 * Static helpers shared by the module workers. perPage gives the one page size used for both
 * fetching and paging. distinctSources and findPosts look posts up across a module's sources
 * through PostSource, and toRelatedPost copies a fetched post into a related_posts row.
 */
package com.soldenix.app.service.modules;

import android.content.Context;

import com.soldenix.app.posts.model.PostItem;
import com.soldenix.app.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.AppUtils;
import app.model.RecentPost;

/**
 * What the mub and muv workers share: the page size, the sources of a module's tabs, the
 * look-up of opened or saved posts in them, and the related-post rows.
 */
public final class ModulePosts {

    /** The module id under which a module's search results are stored with its posts. */
    public static final int SEARCH_MODULE_ID = -1;

    /** Posts asked for at a time: the settings' posts per page, at least 15, as the lists page them. */
    public static int perPage(Context context) {
        AppSettings settings = AppUtils.getAppSettings(context);
        // Missing settings or a value under 15 give 15; for example, 10 gives 15 and 20 gives 20.
        return settings != null && settings.postsPerPage >= 15 ? settings.postsPerPage : 15;
    }

    /** The distinct sources of a module's tabs, as {source, apiUrl} pairs. */
    public static List<String[]> distinctSources(List<String[]> tabSources) {
        Map<String, String[]> sources = new LinkedHashMap<>();
        for (String[] source : tabSources) {
            // The key is source and apiUrl joined, and a repeated pair keeps its first position.
            // For example, {blogger,A},{wordpress,B},{blogger,A} gives {blogger,A},{wordpress,B}.
            sources.put(source[0] + " " + source[1], source);
        }
        return new ArrayList<>(sources.values());
    }

    /**
     * The current state of the given posts (opened or saved ones, newest first) in the module's
     * sources, in the same order with their savedAt; posts that none of the sources has are left
     * out, since they belong to another module.
     */
    public static List<RecentPost> findPosts(List<String[]> sources, List<String> postIds, List<Long> savedAt) throws IOException {
        List<RecentPost> found = new ArrayList<>();
        // postIds and savedAt are read by the same index, so they must have the same length; each
        // post costs up to one request per source.
        for (int i = 0; i < postIds.size(); i++) {
            for (String[] source : sources) {
                RecentPost post = PostSource.fetchPost(source[0], source[1], postIds.get(i));
                // The first source that has the post wins, and an IOException from any source ends
                // the whole lookup.
                if (post != null) {
                    post.savedAt = savedAt.get(i);
                    found.add(post);
                    break;
                }
            }
        }
        return found;
    }

    /** A row of the related list of the post on screen. */
    public static PostItem toRelatedPost(RecentPost post) {
        // id stays 0, so Room generates it on insert.
        PostItem item = new PostItem();
        item.postId = post.postId;
        item.title = post.title;
        item.date = post.date;
        item.dateMillis = post.dateMillis;
        item.content = post.content;
        item.format = post.format;
        item.posta = post.posta;
        item.thumb = post.thumb;
        item.thumbFull = post.thumbFull;
        item.videoUrl = post.videoUrl;
        item.xStreamData = post.xStreamData;
        // The post's url, categories and tags are stored as bUrl, bCategories and bTags.
        item.bUrl = post.url;
        item.bCategories = post.categories;
        item.bTags = post.tags;
        item.web = post.isWeb;
        item.iframe = post.isIframe;
        return item;
    }
}
