/*
 * Turns RSS XML into FeedEntry objects. parse walks every item element and takes each field's
 * trimmed text through text, an image through findImage and a timestamp through parseDate. Items
 * without a link are dropped, and an item without a guid takes its link as guid. Only item-level
 * fields are set; feedId, feedTitle and the other feed fields are left for the caller.
 */
package app.feed.work;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.FeedEntry;

/**
 * Reads the items of an RSS 2.0 feed into FeedEntry objects (guid, title, link, description,
 * author, pubDate, category, comments, enclosure, imageUrl). The feed's own fields are filled in
 * by the sync from the feed record.
 */
public final class RssParser {

    /**
     * parseDate tries these patterns in order, and the first that parses wins. Locale.US makes
     * English day and month names parse whatever the device locale.
     */
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX"
    };

    public static List<FeedEntry> parse(String xml) {
        List<FeedEntry> entries = new ArrayList<>();
        // The XML parser keeps tag case and prefixes, which the prefixed lookups such as
        // dc:creator and media:content rely on.
        Document document = Jsoup.parse(xml, "", Parser.xmlParser());
        // getElementsByTag searches all descendants, so item elements are found at any depth.
        for (Element item : document.getElementsByTag("item")) {
            FeedEntry entry = new FeedEntry();
            entry.guid = text(item, "guid");
            entry.title = text(item, "title");
            entry.link = text(item, "link");
            entry.description = text(item, "description");
            entry.author = text(item, "author");
            // Falls back to dc:creator when author is missing or blank; text trims, so whitespace
            // alone counts as empty.
            if (TextUtils.isEmpty(entry.author)) {
                entry.author = text(item, "dc:creator");
            }
            entry.pubDate = parseDate(text(item, "pubDate"));
            entry.category = text(item, "category");
            entry.comments = text(item, "comments");
            // Only the first enclosure is kept. Its url becomes enclosure, and when its type is an
            // image it can also become imageUrl.
            Element enclosure = item.getElementsByTag("enclosure").first();
            entry.enclosure = enclosure != null ? enclosure.attr("url") : null;
            entry.imageUrl = findImage(item, enclosure);
            // This runs after all fields are read, so guid stays null only when link is also
            // missing, and such an item is dropped below.
            if (TextUtils.isEmpty(entry.guid)) {
                entry.guid = entry.link;
            }
            // Link is the unique key of feed_entries, so an item without a link cannot be stored
            // and is skipped.
            if (!TextUtils.isEmpty(entry.link)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private static String text(Element item, String tag) {
        Element element = item.getElementsByTag(tag).first();
        // Returns null for a missing tag but an empty string for a present empty one; callers test
        // both with TextUtils.isEmpty.
        return element != null ? element.text().trim() : null;
    }

    /**
     * The item's media image, an image enclosure, or the first image of its description.
     */
    private static String findImage(Element item, Element enclosure) {
        // media:content wins over media:thumbnail. A tag with an empty url is skipped and the next
        // source is tried.
        for (String tag : new String[]{"media:content", "media:thumbnail"}) {
            Element media = item.getElementsByTag(tag).first();
            if (media != null && !TextUtils.isEmpty(media.attr("url"))) {
                return media.attr("url");
            }
        }
        // attr returns an empty string for a missing type, so an enclosure without a type never
        // counts as an image.
        if (enclosure != null && enclosure.attr("type").startsWith("image")) {
            return enclosure.attr("url");
        }
        // text() has unescaped the description, so its markup can now be parsed as HTML to find an
        // img that has a src.
        String description = text(item, "description");
        if (!TextUtils.isEmpty(description)) {
            Element image = Jsoup.parse(description).selectFirst("img[src]");
            if (image != null) {
                // The src is returned as written, possibly relative; nothing here resolves it.
                return image.attr("src");
            }
        }
        return null;
    }

    /**
     * RFC 822 dates (and ISO 8601 ones) in epoch milliseconds; 0 when unreadable.
     */
    public static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        for (String format : DATE_FORMATS) {
            try {
                // A new SimpleDateFormat is made for each attempt, because instances are not
                // thread-safe. A ParseException moves on to the next pattern.
                Date parsed = new SimpleDateFormat(format, Locale.US).parse(date);
                if (parsed != null) {
                    return parsed.getTime();
                }
            } catch (Exception ignored) {
            }
        }
        return 0;
    }
}
