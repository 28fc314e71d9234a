/*
 * Builds the REST request for a page or a single post, runs it on one shared OkHttp client, and
 * maps the JSON to RecentPost. fetchPage and fetchPost choose the Blogger or WordPress path by
 * source. Both build their URLs through url and read bodies through body, and both parsers end in
 * readMeta for the app's own fields. Every failure reaches the caller as an IOException: JSON
 * errors are wrapped, and I/O errors are passed on unchanged.
 */
package com.soldenix.app.service.modules;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.model.RecentPost;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the posts of a module tab from its source: a Blogger API v3 blog ("blogger", apiUrl
 * .../blogger/v3/blogs/{blogId}) or a WordPress REST site ("wordpress", apiUrl .../wp-json/wp/v2).
 * The app's own post fields come from a Blogger post's customMetaData (a JSON string) or a
 * WordPress post's meta object: format, posta, thumb, thumbFull, videoUrl, x_stream_data, is_web,
 * is_iframe. Every call blocks: the workers call it on their own thread.
 */
public final class PostSource {

    public static final String BLOGGER = "blogger";
    public static final String WORDPRESS = "wordpress";

    /**
     * One client serves every call, so connections and threads are reused across workers. A call
     * waits at most 15 seconds to connect and 30 seconds per read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * One page of posts. nextPageToken is the Blogger token of the next page ("" on the last page);
     * hasMore tells whether a WordPress site has pages after this one.
     */
    public static final class Page {
        public final List<RecentPost> posts = new ArrayList<>();
        /**
         * Stays empty on the WordPress path, which pages by number instead.
         */
        public String nextPageToken = "";
        public boolean hasMore;
    }

    /**
     * A page of the posts filed under labels (Blogger labels or WordPress category ids, comma
     * separated; empty lists every post) or matching query (when not empty), leaving out the post
     * excludeId. Blogger pages are chosen by pageToken ("" = first page), WordPress pages by
     * pageNumber (from 1). A WordPress page past the last one gives an empty page.
     */
    public static Page fetchPage(String source, String apiUrl, String labels, String query,
                                 String excludeId, String pageToken, int pageNumber, int perPage) throws IOException {
        Page page = new Page();
        // Only wordpress, in any case, takes this branch; every other source is sent to the
        // Blogger API.
        if (WORDPRESS.equalsIgnoreCase(source)) {
            HttpUrl.Builder url = url(apiUrl, "posts")
                    .addQueryParameter("per_page", String.valueOf(perPage))
                    .addQueryParameter("page", String.valueOf(Math.max(pageNumber, 1)));
            if (!TextUtils.isEmpty(labels)) url.addQueryParameter("categories", labels);
            if (!TextUtils.isEmpty(query)) url.addQueryParameter("search", query);
            // WordPress drops excludeId on the server, while the Blogger branch has to filter it
            // out of the returned items.
            if (!TextUtils.isEmpty(excludeId)) url.addQueryParameter("exclude", excludeId);
            try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                if (response.code() == 400) {
                    // rest_post_invalid_page_number: past the last page
                    return page;
                }
                JSONArray items = new JSONArray(body(response));
                for (int i = 0; i < items.length(); i++) {
                    page.posts.add(parseWordpressPost(items.getJSONObject(i)));
                }
                // A missing or non-numeric X-WP-TotalPages header reads as 0, which makes hasMore
                // false. For example, page 2 of 3 gives true and page 3 of 3 gives false.
                int totalPages = parseInt(response.header("X-WP-TotalPages"));
                page.hasMore = Math.max(pageNumber, 1) < totalPages;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            // A query switches to the search endpoint and takes precedence, so labels are then not
            // sent.
            HttpUrl.Builder url = url(apiUrl, TextUtils.isEmpty(query) ? "posts" : "posts/search")
                    .addQueryParameter("maxResults", String.valueOf(perPage))
                    .addQueryParameter("fetchImages", "true");
            if (!TextUtils.isEmpty(query)) url.addQueryParameter("q", query);
            else if (!TextUtils.isEmpty(labels)) url.addQueryParameter("labels", labels);
            if (!TextUtils.isEmpty(pageToken)) url.addQueryParameter("pageToken", pageToken);
            try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                JSONObject list = new JSONObject(body(response));
                JSONArray items = list.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    RecentPost post = parseBloggerPost(items.getJSONObject(i));
                    // Filtering here means a Blogger page can hold one post fewer than perPage. A
                    // null excludeId matches nothing, since equals with null is false.
                    if (!post.postId.equals(excludeId)) page.posts.add(post);
                }
                // Blogger omits nextPageToken on the last page, which gives "" and makes hasMore
                // false.
                page.nextPageToken = list.optString("nextPageToken", "");
                page.hasMore = !TextUtils.isEmpty(page.nextPageToken);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return page;
    }

    /**
     * The post with this id, or null when the source has no such post.
     */
    public static RecentPost fetchPost(String source, String apiUrl, String postId) throws IOException {
        // An empty or null id returns null without a request; otherwise the path would name the
        // posts list.
        if (TextUtils.isEmpty(postId)) return null;
        HttpUrl.Builder url = url(apiUrl, "posts/" + postId);
        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            // Both 404 and 400 read as no such post; any other non-2xx code reaches body and
            // becomes an IOException.
            if (response.code() == 404 || response.code() == 400) {
                return null;
            }
            JSONObject item = new JSONObject(body(response));
            return WORDPRESS.equalsIgnoreCase(source) ? parseWordpressPost(item) : parseBloggerPost(item);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** apiUrl with path appended to its path; apiUrl's own query (an API key) stays. */
    private static HttpUrl.Builder url(String apiUrl, String path) throws IOException {
        HttpUrl base = HttpUrl.parse(apiUrl);
        if (base == null) throw new IOException("bad api url: " + apiUrl);
        HttpUrl.Builder builder = base.newBuilder();
        // Adding the path one segment at a time keeps the slash in posts/search a separator; as a
        // single segment it would be encoded as %2F. For example, .../blogs/{blogId} with
        // posts/search gives .../blogs/{blogId}/posts/search and keeps the original query.
        for (String segment : path.split("/")) {
            builder.addPathSegment(segment);
        }
        return builder;
    }

    private static String body(Response response) throws IOException {
        // A non-2xx code or a missing body throws, naming the code and the requested URL; this is
        // how a failed page reaches the workers.
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        return response.body().string();
    }

    private static RecentPost parseBloggerPost(JSONObject item) throws Exception {
        RecentPost post = new RecentPost();
        post.postId = item.optString("id");
        post.title = item.optString("title");
        post.date = item.optString("published");
        // An unreadable date gives 0 rather than failing the post.
        post.dateMillis = parseDate(post.date);
        post.content = item.optString("content");
        post.url = item.optString("url");
        JSONArray labels = item.optJSONArray("labels");
        post.categories = labels != null ? join(labels) : "";
        // Blogger has only labels, so tags are always empty for its posts.
        post.tags = "";
        String meta = item.optString("customMetaData");
        // customMetaData is a JSON string. Text that is not valid JSON throws, which fails the
        // whole page, not just this post.
        readMeta(post, TextUtils.isEmpty(meta) ? new JSONObject() : new JSONObject(meta));
        JSONArray images = item.optJSONArray("images");
        // The meta thumb wins, and only when it is empty does the first image's url fill in.
        if (TextUtils.isEmpty(post.thumb) && images != null && images.length() > 0) {
            post.thumb = images.getJSONObject(0).optString("url");
        }
        return post;
    }

    private static RecentPost parseWordpressPost(JSONObject item) throws Exception {
        RecentPost post = new RecentPost();
        // opt keeps the numeric id, and String.valueOf turns it into the text id the app compares;
        // for example, 42 becomes "42".
        post.postId = String.valueOf(item.opt("id"));
        JSONObject title = item.optJSONObject("title");
        // The REST API sends title and content as objects with a rendered field, and a plain
        // string is read as it is.
        post.title = title != null ? title.optString("rendered") : item.optString("title");
        post.date = item.optString("date");
        post.dateMillis = parseDate(post.date);
        JSONObject content = item.optJSONObject("content");
        post.content = content != null ? content.optString("rendered") : item.optString("content");
        post.url = item.optString("link");
        JSONArray categories = item.optJSONArray("categories");
        post.categories = categories != null ? join(categories) : "";
        JSONArray tags = item.optJSONArray("tags");
        post.tags = tags != null ? join(tags) : "";
        JSONObject meta = item.optJSONObject("meta");
        readMeta(post, meta != null ? meta : new JSONObject());
        return post;
    }

    private static void readMeta(RecentPost post, JSONObject meta) {
        // optString gives "" for an absent key, so missing meta fields become empty strings.
        // format falls back to standard, and is_web and is_iframe default to 0.
        post.format = meta.optString("format", "standard");
        post.posta = meta.optString("posta");
        post.thumb = meta.optString("thumb");
        post.thumbFull = meta.optString("thumbFull");
        post.videoUrl = meta.optString("videoUrl");
        Object stream = meta.opt("x_stream_data");
        // x_stream_data may be any JSON value; it is kept as its text, or null when the key is
        // absent.
        post.xStreamData = stream != null ? String.valueOf(stream) : null;
        post.isWeb = meta.optInt("is_web");
        post.isIframe = meta.optInt("is_iframe");
    }

    private static String join(JSONArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements are turned into text and joined by commas; for example, [3, 7] gives "3,7",
            // and an empty array gives "".
            values.add(String.valueOf(array.opt(i)));
        }
        return TextUtils.join(",", values);
    }

    /** Blogger dates carry a zone ("2024-05-20T08:00:00+00:00"), WordPress dates none. */
    private static long parseDate(String date) {
        // Patterns are tried in order: with a zone, with milliseconds and a zone, then with no
        // zone, which is read in the device's time zone. A new formatter per attempt means threads
        // never share one. A null date throws NullPointerException, which is caught like a
        // mismatch.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        return 0L;
    }

    private static int parseInt(String value) {
        try {
            // null or non-numeric text gives 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
