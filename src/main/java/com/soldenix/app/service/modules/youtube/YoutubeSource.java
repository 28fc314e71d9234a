/*
 * Holds the blocking YouTube reads the workers use. url appends an endpoint to apiUrl, and get
 * performs the request and parses the JSON. fetchVideos and fetchKinds build the queries and read
 * the items, with thumbnail and parseDate filling in image and time. Every failure, including a
 * bad URL, an HTTP error or unparsable JSON, reaches the caller as an IOException.
 */
package com.soldenix.app.service.modules.youtube;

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

import app.model.YoutubeVideo;
import modules.YoutubeKind;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the YouTube Data API v3 (apiUrl .../youtube/v3, with the API key in its query if there is
 * one): the videos of a channel (search by channelId, newest first) or of a playlist
 * (playlistItems), a search for videos, and the details of channels and playlists. Every call
 * blocks: the workers call it on their own thread.
 */
public final class YoutubeSource {

    /**
     * A single client serves every call, so connections are reused. A stalled connect gives up
     * after 15 seconds and a stalled read after 30.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** One page of videos; nextPageToken is "" on the last page. */
    public static final class Page {
        public final List<YoutubeVideo> videos = new ArrayList<>();
        /**
         * Starts empty, which is the same value fetchVideos falls back to when the response has no
         * nextPageToken.
         */
        public String nextPageToken = "";
    }

    /**
     * A page of the videos of the channel or playlist uniqueId (isChannel), or, with a query, of
     * the videos matching it; pageToken "" is the first page. The rows carry kindId.
     */
    public static Page fetchVideos(String apiUrl, int kindId, String uniqueId, boolean isChannel, String query,
                                   String pageToken, int perPage) throws IOException {
        // A non-empty query always means a search with q, even if isChannel is true. With no
        // query, a channel is searched by channelId and newest first, and anything else is read as
        // a playlist through playlistItems.
        boolean isPlaylist = TextUtils.isEmpty(query) && !isChannel;
        HttpUrl.Builder url = url(apiUrl, isPlaylist ? "playlistItems" : "search")
                .addQueryParameter("part", "snippet")
                .addQueryParameter("maxResults", String.valueOf(perPage));
        if (isPlaylist) {
            url.addQueryParameter("playlistId", uniqueId);
        } else {
            url.addQueryParameter("type", "video");
            if (TextUtils.isEmpty(query)) {
                url.addQueryParameter("channelId", uniqueId).addQueryParameter("order", "date");
            } else {
                url.addQueryParameter("q", query);
            }
        }
        // The first page sends no pageToken at all, not an empty one.
        if (!TextUtils.isEmpty(pageToken)) url.addQueryParameter("pageToken", pageToken);
        Page page = new Page();
        JSONObject list = get(url.build());
        JSONArray items = list.optJSONArray("items");
        // A response without items gives an empty page, which still carries the response's token.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject snippet = item != null ? item.optJSONObject("snippet") : null;
            // Entries that are not objects or have no snippet are skipped.
            if (snippet == null) continue;
            YoutubeVideo video = new YoutubeVideo();
            video.kindId = kindId;
            // playlistItems put the video id under snippet.resourceId, while search results put it
            // under the item's id.
            if (isPlaylist) {
                JSONObject resourceId = snippet.optJSONObject("resourceId");
                video.videoId = resourceId != null ? resourceId.optString("videoId") : "";
            } else {
                JSONObject id = item.optJSONObject("id");
                video.videoId = id != null ? id.optString("videoId") : "";
            }
            // Entries without a video id are dropped, so a page can hold fewer than perPage
            // videos.
            if (TextUtils.isEmpty(video.videoId)) continue;
            video.url = "https://www.youtube.com/watch?v=" + video.videoId;
            video.title = snippet.optString("title");
            video.description = snippet.optString("description");
            video.caption = snippet.optString("channelTitle");
            // An unreadable or missing publishedAt stores 0.
            video.timestamp = parseDate(snippet.optString("publishedAt"));
            JSONObject thumbnail = thumbnail(snippet);
            // With no thumbnail, the thumbnail, width and height keep YoutubeVideo's defaults.
            if (thumbnail != null) {
                video.thumbnail = thumbnail.optString("url");
                video.width = thumbnail.optInt("width");
                video.height = thumbnail.optInt("height");
            }
            page.videos.add(video);
        }
        page.nextPageToken = list.optString("nextPageToken", "");
        return page;
    }

    /** The details of the channels (isChannel) or playlists with these ids, in the API's order. */
    public static List<JSONObject> fetchKinds(String apiUrl, List<String> ids, boolean isChannel) throws IOException {
        List<JSONObject> kinds = new ArrayList<>();
        // An empty id list returns an empty result without a request.
        if (ids.isEmpty()) return kinds;
        HttpUrl url = url(apiUrl, isChannel ? "channels" : "playlists")
                .addQueryParameter("part", "snippet")
                .addQueryParameter("id", TextUtils.join(",", ids))
                .addQueryParameter("maxResults", "50")
                .build();
        JSONArray items = get(url).optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            kinds.add(items.optJSONObject(i));
        }
        return kinds;
    }

    /** A kind row (the sub-module id kindId) from a channel or playlist of fetchKinds. */
    public static YoutubeKind toKind(int kindId, JSONObject item) {
        YoutubeKind kind = new YoutubeKind();
        kind.id = kindId;
        // The item's id is the value YoutubeKindDetailWorker matches against the sub-module's
        // uniqueId.
        kind.uniqueId = item.optString("id");
        JSONObject snippet = item.optJSONObject("snippet");
        // Without a snippet, only id and uniqueId are set.
        if (snippet != null) {
            kind.title = snippet.optString("title");
            kind.description = snippet.optString("description");
            JSONObject thumbnail = thumbnail(snippet);
            // An empty string, not null, when the snippet has no thumbnail.
            kind.thumbnail = thumbnail != null ? thumbnail.optString("url") : "";
        }
        return kind;
    }

    private static JSONObject thumbnail(JSONObject snippet) {
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        if (thumbnails == null) return null;
        // The first size present wins, in the order high, medium, default. With none of them, the
        // result is null.
        for (String size : new String[]{"high", "medium", "default"}) {
            if (thumbnails.optJSONObject(size) != null) return thumbnails.optJSONObject(size);
        }
        return null;
    }

    private static JSONObject get(HttpUrl url) throws IOException {
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status or a missing body becomes an IOException naming the status code
            // and the full URL, query included.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** apiUrl with path appended to its path; apiUrl's own query (an API key) stays. */
    private static HttpUrl.Builder url(String apiUrl, String path) throws IOException {
        // A null or unparsable apiUrl becomes an IOException instead of a NullPointerException.
        HttpUrl base = apiUrl != null ? HttpUrl.parse(apiUrl) : null;
        if (base == null) throw new IOException("bad api url: " + apiUrl);
        // The segment is appended after apiUrl's own path, so a base ending in youtube/v3 gets
        // youtube/v3/search. Its query parameters carry over to the new URL.
        return base.newBuilder().addPathSegment(path);
    }

    /** publishedAt, as "2024-05-20T08:00:00Z", in epoch milliseconds; 0 when unreadable. */
    private static long parseDate(String date) {
        // The first pattern reads timestamps without fractional seconds and the second reads them
        // with milliseconds. XXX accepts both Z and numeric offsets.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"}) {
            try {
                // A new formatter is made on each attempt, so none is shared between threads. A
                // null date throws NullPointerException, which is caught, so it ends at 0.
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        return 0L;
    }
}
