// Stands in for the content servers: the feeds' web sites (RSS 2.0 feeds and article pages), the Blogger API v3,
// the WordPress REST API, the YouTube Data API v3 and the rating pages. Serves the data in stubs/resources/content
// on a free 127.0.0.1 port, computing the paging from it (README "Content server stand-in").
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ContentServer {

    private final HttpServer http;
    private final String base;
    private final JsonObject feeds;
    private final JsonObject blogger;
    private final JsonObject wordpress;
    private final JsonObject youtube;
    private final JsonObject ratings;

    private ContentServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        feeds = data("feeds.json");
        blogger = data("blogger.json");
        wordpress = data("wordpress.json");
        youtube = data("youtube.json");
        ratings = data("ratings.json");
        http.createContext("/", this::handle);
        http.createContext("/drm/", new DrmLicenseServer());
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Starts the server on a free loopback port. */
    public static ContentServer start() throws IOException {
        return new ContentServer();
    }

    /**
     * Starts the server, writes a remote-config file whose module definitions and imdb_url name
     * its address, and sets the system property remote.config.file to that file. Call it before
     * the app first reads its remote settings.
     */
    public static ContentServer startForApp() throws IOException {
        ContentServer server = start();
        Path file = Files.createTempFile("remote-config", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, server.resource("remote_config.json").getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.toString());
        return server;
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private String resource(String name) throws IOException {
        try (InputStream in = ContentServer.class.getClassLoader().getResourceAsStream("content/" + name)) {
            if (in == null) {
                throw new IOException("content/" + name + " not found");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{base}}", base);
        }
    }

    private JsonObject data(String name) throws IOException {
        return JsonParser.parseString(resource(name)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            if (p.length == 2 && p[0].equals("feeds") && p[1].endsWith(".xml")) {
                rss(exchange, p[1].substring(0, p[1].length() - 4), query.get("s"));
            } else if (p.length == 3 && p[0].equals("articles") && p[2].endsWith(".html")) {
                article(exchange, p[1], p[2].substring(0, p[2].length() - 5));
            } else if (p.length == 2 && p[0].equals("images") && p[1].endsWith(".png")) {
                send(exchange, 200, "image/png", png(p[1]), null);
            } else if (p.length >= 5 && p[0].equals("blogger") && p[1].equals("v3") && p[2].equals("blogs") && p[4].equals("posts")) {
                blogger(exchange, p[3], p.length > 5 ? p[5] : null, query);
            } else if (p.length == 3 && p[0].equals("b")) {
                bloggerPage(exchange, p[1], p[2].replace(".html", ""));
            } else if (p.length >= 5 && p[0].equals("wp") && p[2].equals("wp-json") && p[3].equals("wp") && p[4].equals("v2") && p.length >= 6) {
                wordpress(exchange, p[1], p[5], p.length > 6 ? p[6] : null, query);
            } else if (p.length == 3 && p[0].equals("wp")) {
                wordpressPage(exchange, p[1], p[2]);
            } else if (p.length == 3 && p[0].equals("youtube") && p[1].equals("v3")) {
                youtube(exchange, p[2], query);
            } else if (p.length == 2 && p[0].equals("title")) {
                rating(exchange, p[1]);
            } else {
                sendText(exchange, 404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            sendText(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.put(key, value);
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendText(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json, Map<String, String> headers) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8), headers);
    }

    private static int intParam(Map<String, String> query, String name, int fallback, int max) {
        try {
            // Out-of-range values are clamped into 1..max rather than refused: per_page=250 gives
            // 100 and per_page=0 gives 1, where WordPress answers per_page above 100 with a 400
            // rest_invalid_param; an absent or non-numeric value takes the fallback.
            return Math.max(1, Math.min(max, Integer.parseInt(query.get(name))));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean contains(JsonObject item, String term, String... fields) {
        String t = term.toLowerCase(Locale.ROOT);
        for (String field : fields) {
            if (item.has(field) && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(t)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> filter(JsonArray array, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            if (keep.test(element.getAsJsonObject())) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        List<JsonObject> found = filter(array, o -> o.get(field).getAsString().equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Page tokens are the offset of the page's first item. */
    private static int offset(String token) {
        try {
            // Tokens here are readable offsets, "o" plus an index, where the real APIs hand out
            // opaque strings; the first character is dropped, so "o20" starts at item 20 and
            // anything unparsable starts at 0.
            return token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- feeds

    private void rss(HttpExchange exchange, String name, String term) throws IOException {
        JsonObject feed = find(feeds.getAsJsonArray("feeds"), "name", name);
        if (feed == null) {
            sendText(exchange, 404, "text/plain", "Not Found");
            return;
        }
        String suffix = feed.has("link_suffix") ? feed.get("link_suffix").getAsString() : "";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        xml.append("<title>").append(esc(feed.get("title").getAsString())).append("</title>\n")
                .append("<link>").append(base).append("/</link>\n")
                .append("<description>").append(esc(feed.get("description").getAsString())).append("</description>\n")
                .append("<image><url>").append(base).append("/images/").append(feed.get("image").getAsString())
                .append(".png</url><title>").append(esc(feed.get("title").getAsString())).append("</title><link>")
                .append(base).append("/</link></image>\n");
        for (JsonObject item : filter(feed.getAsJsonArray("items"), i -> term == null || contains(i, term, "title", "description", "body"))) {
            String link = base + "/articles/" + name + "/" + item.get("slug").getAsString() + ".html" + suffix;
            xml.append("<item>\n<title>").append(esc(item.get("title").getAsString())).append("</title>\n")
                    .append("<link>").append(esc(link)).append("</link>\n")
                    .append("<guid isPermaLink=\"true\">").append(esc(link)).append("</guid>\n")
                    .append("<description>").append(esc(item.get("description").getAsString())).append("</description>\n")
                    .append("<author>").append(esc(item.get("author").getAsString())).append("</author>\n")
                    .append("<pubDate>").append(item.get("pubDate").getAsString()).append("</pubDate>\n")
                    .append("<category>").append(esc(item.get("category").getAsString())).append("</category>\n")
                    .append("<comments>").append(esc(link)).append("#comments</comments>\n");
            String image = item.get("image").getAsString();
            if (!image.isEmpty()) {
                // The length attribute is always 0, where RSS 2.0 gives the enclosure's size in
                // bytes.
                xml.append("<enclosure url=\"").append(base).append("/images/").append(image).append(".png\" length=\"0\" type=\"image/png\"/>\n");
            }
            xml.append("</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        sendText(exchange, 200, "application/rss+xml", xml.toString());
    }

    private void article(HttpExchange exchange, String name, String slug) throws IOException {
        JsonObject feed = find(feeds.getAsJsonArray("feeds"), "name", name);
        JsonObject item = feed == null ? null : find(feed.getAsJsonArray("items"), "slug", slug);
        if (item == null) {
            sendText(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
            return;
        }
        String image = item.get("image").getAsString();
        String title = esc(item.get("title").getAsString());
        sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><title>" + title + "</title></head><body>\n"
                + "<h1>" + title + "</h1>\n<div class=\"ads\">Advertisement</div>\n<div class=\"article-body\">\n"
                + (image.isEmpty() ? "" : "<img src=\"" + base + "/images/" + image + ".png\" alt=\"\">\n")
                + item.get("body").getAsString() + "\n<div class=\"ads\">Advertisement</div>\n</div>\n</body></html>\n");
    }

    // ---------------------------------------------------------------- Blogger API v3

    private void blogger(HttpExchange exchange, String blogId, String sub, Map<String, String> query) throws IOException {
        // No API key is checked, though Blogger API v3 wants one even for public blogs.
        JsonObject blog = find(blogger.getAsJsonArray("blogs"), "id", blogId);
        if (blog == null) {
            sendJson(exchange, 404, error(404, "Blog not found"), null);
            return;
        }
        JsonArray posts = blog.getAsJsonArray("posts");
        List<JsonObject> list;
        if (sub == null) {
            // Posts keep the data file's order; orderBy, startDate, endDate and status are never
            // read, whereas Blogger sorts by published date, newest first, by default.
            List<String> labels = query.containsKey("labels") && !query.get("labels").isEmpty()
                    ? Arrays.asList(query.get("labels").split(",")) : null;
            list = filter(posts, post -> labels == null || labels.stream().anyMatch(l -> hasString(post.getAsJsonArray("labels"), l.trim())));
        } else if (sub.equals("search")) {
            String term = query.getOrDefault("q", "");
            list = filter(posts, post -> contains(post, term, "title", "content"));
        } else {
            // Any other segment is taken as a post id, so Blogger routes such as posts/bypath
            // answer 404 Not Found here.
            JsonObject post = find(posts, "id", sub);
            if (post == null) {
                sendJson(exchange, 404, error(404, "Not Found"), null);
            } else {
                sendJson(exchange, 200, bloggerPost(blogId, post, true), null);
            }
            return;
        }
        int size = intParam(query, "maxResults", 10, 500);
        int from = Math.min(offset(query.get("pageToken")), list.size());
        int to = Math.min(from + size, list.size());
        boolean bodies = !"false".equals(query.get("fetchBodies"));
        JsonObject result = new JsonObject();
        result.addProperty("kind", "blogger#postList");
        if (to < list.size()) {
            result.addProperty("nextPageToken", "o" + to);
        }
        if (to > from) {
            JsonArray items = new JsonArray();
            for (JsonObject post : list.subList(from, to)) {
                items.add(bloggerPost(blogId, post, bodies));
            }
            result.add("items", items);
        }
        sendJson(exchange, 200, result, null);
    }

    private JsonObject bloggerPost(String blogId, JsonObject post, boolean body) {
        String id = post.get("id").getAsString();
        JsonObject meta = post.getAsJsonObject("meta");
        JsonObject out = new JsonObject();
        out.addProperty("kind", "blogger#post");
        out.addProperty("id", id);
        JsonObject blog = new JsonObject();
        blog.addProperty("id", blogId);
        out.add("blog", blog);
        out.addProperty("published", post.get("published").getAsString());
        out.addProperty("updated", post.get("updated").getAsString());
        out.addProperty("url", base + "/b/" + blogId + "/" + id + ".html");
        out.addProperty("selfLink", base + "/blogger/v3/blogs/" + blogId + "/posts/" + id);
        out.addProperty("title", post.get("title").getAsString());
        if (body) {
            out.addProperty("content", post.get("content").getAsString());
        }
        JsonObject author = new JsonObject();
        // Every post gets the same fixed display name and no author id, url or image, where
        // Blogger reports each post's own author.
        author.addProperty("displayName", "Soldenix");
        out.add("author", author);
        out.add("labels", post.get("labels"));
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.add("url", meta.get("thumb"));
        images.add(image);
        out.add("images", images);
        out.addProperty("customMetaData", new Gson().toJson(meta));
        return out;
    }

    private void bloggerPage(HttpExchange exchange, String blogId, String postId) throws IOException {
        JsonObject blog = find(blogger.getAsJsonArray("blogs"), "id", blogId);
        JsonObject post = blog == null ? null : find(blog.getAsJsonArray("posts"), "id", postId);
        page(exchange, post == null ? null : post.get("title").getAsString(), post == null ? null : post.get("content").getAsString());
    }

    private static boolean hasString(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out;
    }

    private void page(HttpExchange exchange, String title, String content) throws IOException {
        if (title == null) {
            sendText(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
        } else {
            sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><title>" + esc(title) + "</title></head><body>\n<h1>"
                    + esc(title) + "</h1>\n<div class=\"post-body\">" + content + "</div>\n</body></html>\n");
        }
    }

    // ---------------------------------------------------------------- WordPress REST API

    private void wordpress(HttpExchange exchange, String siteName, String type, String id, Map<String, String> query) throws IOException {
        JsonObject site = find(wordpress.getAsJsonArray("sites"), "name", siteName);
        if (site == null) {
            sendJson(exchange, 404, wpError("rest_no_route", "No route was found matching the URL and request method.", 404), null);
            return;
        }
        // All terms come back in one response with no paging and no X-WP-Total headers, whereas
        // WordPress pages term lists like posts, 10 per page by default.
        if (type.equals("categories") || type.equals("tags")) {
            JsonArray terms = new JsonArray();
            for (JsonElement element : site.getAsJsonArray(type)) {
                JsonObject term = element.getAsJsonObject().deepCopy();
                int termId = term.get("id").getAsInt();
                term.addProperty("count", filter(site.getAsJsonArray("posts"), post -> hasInt(post.getAsJsonArray(type), termId)).size());
                term.addProperty("taxonomy", type.equals("tags") ? "post_tag" : "category");
                terms.add(term);
            }
            sendJson(exchange, 200, terms, null);
            return;
        }
        // Only posts, categories and tags exist here; pages, media, users and the other WordPress
        // routes all give rest_no_route.
        if (!type.equals("posts")) {
            sendJson(exchange, 404, wpError("rest_no_route", "No route was found matching the URL and request method.", 404), null);
            return;
        }
        if (id != null) {
            JsonObject post = find(site.getAsJsonArray("posts"), "id", id);
            if (post == null) {
                sendJson(exchange, 404, wpError("rest_post_invalid_id", "Invalid post ID.", 404), null);
            } else {
                sendJson(exchange, 200, wordpressPost(siteName, post), null);
            }
            return;
        }
        List<Integer> categories = ids(query.get("categories"));
        List<Integer> tags = ids(query.get("tags"));
        List<Integer> exclude = ids(query.get("exclude"));
        String term = query.get("search");
        // Posts keep the data file's order because orderby and order are never read, whereas
        // WordPress lists newest first by default.
        List<JsonObject> list = filter(site.getAsJsonArray("posts"), post ->
                (categories == null || categories.stream().anyMatch(c -> hasInt(post.getAsJsonArray("categories"), c)))
                        && (tags == null || tags.stream().anyMatch(t -> hasInt(post.getAsJsonArray("tags"), t)))
                        && (exclude == null || !exclude.contains(post.get("id").getAsInt()))
                        && (term == null || term.isEmpty() || contains(post, term, "title", "content")));
        int size = intParam(query, "per_page", 10, 100);
        int page = intParam(query, "page", 1, Integer.MAX_VALUE);
        int pages = (list.size() + size - 1) / size;
        Map<String, String> headers = new HashMap<>();
        headers.put("X-WP-Total", String.valueOf(list.size()));
        headers.put("X-WP-TotalPages", String.valueOf(pages));
        if (page > Math.max(pages, 1)) {
            sendJson(exchange, 400, wpError("rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.", 400), headers);
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonObject post : list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size()))) {
            items.add(wordpressPost(siteName, post));
        }
        sendJson(exchange, 200, items, headers);
    }

    private JsonObject wordpressPost(String siteName, JsonObject post) {
        JsonObject out = new JsonObject();
        out.add("id", post.get("id"));
        out.add("date", post.get("date"));
        // date_gmt and modified both repeat date, so they carry no time-zone shift or edit time as
        // WordPress would.
        out.add("date_gmt", post.get("date"));
        out.add("modified", post.get("date"));
        out.add("slug", post.get("slug"));
        out.addProperty("status", "publish");
        out.addProperty("type", "post");
        out.addProperty("link", base + "/wp/" + siteName + "/" + post.get("slug").getAsString());
        out.add("title", rendered(post.get("title").getAsString()));
        out.add("content", rendered(post.get("content").getAsString()));
        // The excerpt is the whole content, not the shortened summary WordPress renders.
        out.add("excerpt", rendered(post.get("content").getAsString()));
        out.add("categories", post.get("categories"));
        out.add("tags", post.get("tags"));
        out.add("meta", post.get("meta"));
        out.add("jetpack_featured_media_url", post.getAsJsonObject("meta").get("thumb"));
        return out;
    }

    private void wordpressPage(HttpExchange exchange, String siteName, String slug) throws IOException {
        JsonObject site = find(wordpress.getAsJsonArray("sites"), "name", siteName);
        JsonObject post = site == null ? null : find(site.getAsJsonArray("posts"), "slug", slug);
        page(exchange, post == null ? null : post.get("title").getAsString(), post == null ? null : post.get("content").getAsString());
    }

    private static JsonObject rendered(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("rendered", text);
        return out;
    }

    private static JsonObject wpError(String code, String message, int status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    private static List<Integer> ids(String list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (String s : list.split(",")) {
            ids.add(Integer.parseInt(s.trim()));
        }
        return ids;
    }

    private static boolean hasInt(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- YouTube Data API v3

    private void youtube(HttpExchange exchange, String resource, Map<String, String> query) throws IOException {
        JsonArray channels = youtube.getAsJsonArray("channels");
        // The part and key parameters are never read: there is no error when either is missing, as
        // YouTube Data API v3 gives, and each answer carries the same fields whatever parts are
        // asked for.
        switch (resource) {
            case "search": {
                String channelId = query.get("channelId");
                String term = query.getOrDefault("q", "");
                List<JsonObject> videos = new ArrayList<>();
                for (JsonObject channel : filter(channels, c -> channelId == null || c.get("id").getAsString().equals(channelId))) {
                    for (JsonElement video : channel.getAsJsonArray("videos")) {
                        if (contains(video.getAsJsonObject(), term, "title", "description")) {
                            videos.add(video.getAsJsonObject());
                        }
                    }
                }
                // Results are always newest first and only videos, as order and type are never
                // read; YouTube search ranks by relevance by default and can also return channels
                // and playlists.
                videos.sort((a, b) -> b.get("publishedAt").getAsString().compareTo(a.get("publishedAt").getAsString()));
                youtubeList(exchange, "youtube#searchListResponse", videos, query, (video, index) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#searchResult");
                    JsonObject id = new JsonObject();
                    id.addProperty("kind", "youtube#video");
                    id.add("videoId", video.get("id"));
                    item.add("id", id);
                    item.add("snippet", videoSnippet(video));
                    return item;
                });
                return;
            }
            case "playlistItems": {
                String playlistId = query.getOrDefault("playlistId", "");
                List<JsonObject> videos = playlistVideos(playlistId);
                if (videos == null) {
                    sendJson(exchange, 404, error(404, "The playlist identified with the request's playlistId parameter cannot be found."), null);
                    return;
                }
                youtubeList(exchange, "youtube#playlistItemListResponse", videos, query, (video, index) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#playlistItem");
                    // Item ids here are readable, playlist id plus "." plus position, where
                    // YouTube gives opaque ids.
                    item.addProperty("id", playlistId + "." + index);
                    JsonObject snippet = videoSnippet(video);
                    snippet.addProperty("playlistId", playlistId);
                    snippet.addProperty("position", index);
                    JsonObject resourceId = new JsonObject();
                    resourceId.addProperty("kind", "youtube#video");
                    resourceId.add("videoId", video.get("id"));
                    snippet.add("resourceId", resourceId);
                    item.add("snippet", snippet);
                    JsonObject details = new JsonObject();
                    details.add("videoId", video.get("id"));
                    details.add("videoPublishedAt", video.get("publishedAt"));
                    item.add("contentDetails", details);
                    return item;
                });
                return;
            }
            case "videos": {
                List<String> ids = Arrays.asList(query.getOrDefault("id", "").split(","));
                List<JsonObject> videos = new ArrayList<>();
                for (String id : ids) {
                    JsonObject video = video(id);
                    if (video != null) {
                        videos.add(video);
                    }
                }
                youtubeList(exchange, "youtube#videoListResponse", videos, query, (video, index) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#video");
                    item.add("id", video.get("id"));
                    item.add("snippet", videoSnippet(video));
                    return item;
                });
                return;
            }
            case "channels":
            case "playlists": {
                boolean isChannel = resource.equals("channels");
                List<String> ids = Arrays.asList(query.getOrDefault("id", "").split(","));
                // Only the id parameter selects anything; forUsername, mine or a playlists
                // channelId give an empty list here, though YouTube answers them.
                List<JsonObject> found = filter(youtube.getAsJsonArray(resource), o -> ids.contains(o.get("id").getAsString()));
                youtubeList(exchange, isChannel ? "youtube#channelListResponse" : "youtube#playlistListResponse", found, query, (o, index) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", isChannel ? "youtube#channel" : "youtube#playlist");
                    item.add("id", o.get("id"));
                    JsonObject snippet = new JsonObject();
                    snippet.add("title", o.get("title"));
                    snippet.add("description", o.get("description"));
                    snippet.add("thumbnails", thumbnails("yt-" + o.get("id").getAsString()));
                    JsonObject details = new JsonObject();
                    if (isChannel) {
                        JsonObject related = new JsonObject();
                        related.addProperty("uploads", "UU" + o.get("id").getAsString().substring(2));
                        details.add("relatedPlaylists", related);
                    } else {
                        JsonObject channel = find(channels, "id", o.get("channelId").getAsString());
                        snippet.add("channelId", o.get("channelId"));
                        snippet.add("channelTitle", channel.get("title"));
                        details.addProperty("itemCount", o.getAsJsonArray("videoIds").size());
                    }
                    item.add("snippet", snippet);
                    item.add("contentDetails", details);
                    return item;
                });
                return;
            }
            default:
                sendJson(exchange, 404, error(404, "Not Found"), null);
        }
    }

    private interface ItemWriter {
        JsonObject write(JsonObject source, int index);
    }

    private void youtubeList(HttpExchange exchange, String kind, List<JsonObject> list, Map<String, String> query, ItemWriter writer) throws IOException {
        int size = intParam(query, "maxResults", 5, 50);
        int from = Math.min(offset(query.get("pageToken")), list.size());
        int to = Math.min(from + size, list.size());
        JsonObject result = new JsonObject();
        result.addProperty("kind", kind);
        if (to < list.size()) {
            result.addProperty("nextPageToken", "o" + to);
        }
        if (from > 0) {
            result.addProperty("prevPageToken", "o" + Math.max(0, from - size));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", list.size());
        pageInfo.addProperty("resultsPerPage", size);
        result.add("pageInfo", pageInfo);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(writer.write(list.get(i), i));
        }
        result.add("items", items);
        sendJson(exchange, 200, result, null);
    }

    /** A playlist's videos; "UU..." is the uploads playlist of channel "UC...". Null when unknown. */
    private List<JsonObject> playlistVideos(String playlistId) {
        if (playlistId.startsWith("UU")) {
            JsonObject channel = find(youtube.getAsJsonArray("channels"), "id", "UC" + playlistId.substring(2));
            return channel == null ? null : filter(channel.getAsJsonArray("videos"), v -> true);
        }
        JsonObject playlist = find(youtube.getAsJsonArray("playlists"), "id", playlistId);
        if (playlist == null) {
            return null;
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement id : playlist.getAsJsonArray("videoIds")) {
            videos.add(video(id.getAsString()));
        }
        return videos;
    }

    private JsonObject video(String id) {
        for (JsonElement channel : youtube.getAsJsonArray("channels")) {
            JsonObject video = find(channel.getAsJsonObject().getAsJsonArray("videos"), "id", id);
            if (video != null) {
                JsonObject copy = video.deepCopy();
                copy.add("channelId", channel.getAsJsonObject().get("id"));
                copy.add("channelTitle", channel.getAsJsonObject().get("title"));
                return copy;
            }
        }
        return null;
    }

    private JsonObject videoSnippet(JsonObject video) {
        JsonObject full = video.has("channelId") ? video : video(video.get("id").getAsString());
        JsonObject snippet = new JsonObject();
        snippet.add("publishedAt", full.get("publishedAt"));
        snippet.add("channelId", full.get("channelId"));
        snippet.add("title", full.get("title"));
        snippet.add("description", full.get("description"));
        snippet.add("thumbnails", thumbnails("yt-" + full.get("id").getAsString()));
        snippet.add("channelTitle", full.get("channelTitle"));
        snippet.addProperty("liveBroadcastContent", "none");
        snippet.add("publishTime", full.get("publishedAt"));
        return snippet;
    }

    private JsonObject thumbnails(String name) {
        JsonObject thumbnails = new JsonObject();
        String[][] sizes = {{"default", "120", "90"}, {"medium", "320", "180"}, {"high", "480", "360"}};
        for (String[] size : sizes) {
            JsonObject thumb = new JsonObject();
            thumb.addProperty("url", base + "/images/" + name + "-" + size[0] + ".png");
            thumb.addProperty("width", Integer.parseInt(size[1]));
            thumb.addProperty("height", Integer.parseInt(size[2]));
            thumbnails.add(size[0], thumb);
        }
        return thumbnails;
    }

    // ---------------------------------------------------------------- rating pages

    private void rating(HttpExchange exchange, String imdbId) throws IOException {
        JsonObject title = ratings.has(imdbId) ? ratings.getAsJsonObject(imdbId) : null;
        if (title == null) {
            sendText(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
            return;
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("@type", "AggregateRating");
        rating.add("ratingCount", title.get("ratingCount"));
        rating.addProperty("bestRating", 10);
        rating.addProperty("worstRating", 1);
        rating.add("ratingValue", title.get("ratingValue"));
        JsonObject ld = new JsonObject();
        ld.addProperty("@context", "https://schema.org");
        ld.addProperty("@type", "Movie");
        ld.addProperty("url", "/title/" + imdbId + "/");
        ld.add("name", title.get("name"));
        ld.add("aggregateRating", rating);
        String name = esc(title.get("name").getAsString());
        sendText(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><head><title>" + name + "</title>\n"
                + "<script type=\"application/ld+json\">" + new Gson().toJson(ld) + "</script>\n</head><body><h1>" + name
                + "</h1></body></html>\n");
    }

    // ---------------------------------------------------------------- pictures

    /** A 48x48 PNG of one colour, picked from the name. */
    private static byte[] png(String name) throws IOException {
        int[][] colours = {{0xc0, 0x39, 0x2b}, {0x29, 0x80, 0xb9}, {0x27, 0xae, 0x60}, {0x8e, 0x44, 0xad},
                {0xd3, 0x54, 0x00}, {0x16, 0xa0, 0x85}, {0x2c, 0x3e, 0x50}, {0xf3, 0x9c, 0x12}};
        // Every picture, the -default, -medium and -high thumbnails included, comes back as the
        // same 48x48 square, not the 120x90, 320x180 or 480x360 sizes the thumbnail entries state.
        int[] rgb = colours[Math.floorMod(name.hashCode(), colours.length)];
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) rgb[0];
                raw[at + 1] = (byte) rgb[1];
                raw[at + 2] = (byte) rgb[2];
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }
}
