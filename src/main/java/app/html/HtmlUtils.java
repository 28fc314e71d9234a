/*
 * Three independent static helpers for scraped article HTML. normalize edits the given elements in
 * place, findImageUrl picks a lead image from a set of img elements, and imageTag builds the
 * markup that puts such an image in front of content. They share no state, so the caller chooses
 * the order of calls.
 */
package app.html;

import android.text.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.net.URL;

/**
 * Helpers for the article HTML that the feed sync scrapes from an entry's page.
 */
public final class HtmlUtils {

    /**
     * Prepares scraped content for the reader: lazy-loaded images get their real source, and the
     * fixed sizes and inline styles of images and embeds are dropped so the page's CSS can fit
     * them to the screen.
     */
    public static void normalize(Elements content) {
        for (Element image : content.select("img")) {
            // data-src replaces src only when it is present and non-empty; otherwise the existing
            // src stays.
            String lazySrc = image.attr("data-src");
            if (!TextUtils.isEmpty(lazySrc)) {
                image.attr("src", lazySrc);
            }
            // srcset goes as well, because a browser prefers a srcset candidate over src and would
            // undo the swap.
            image.removeAttr("srcset").removeAttr("width").removeAttr("height").removeAttr("style");
        }
        for (Element embed : content.select("iframe, video")) {
            embed.removeAttr("width").removeAttr("height").removeAttr("style");
        }
    }

    /**
     * Returns the absolute URL of the first image with a source, resolved against the page URL,
     * or "" when there is none.
     */
    public static String findImageUrl(Elements images, String baseUrl) {
        // Images with a blank src are skipped, and only the first usable one is returned.
        for (Element image : images) {
            String src = image.attr("src").trim();
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            try {
                // A relative src is resolved against the page URL's directory, and an absolute src
                // is kept as it is.
                return new URL(new URL(baseUrl), src).toString();
            } catch (Exception e) {
                // When baseUrl or src is malformed, the raw src is returned at once; later images
                // are not tried.
                return src;
            }
        }
        return "";
    }

    /**
     * An image tag for the given URL, put before content that has no image of its own.
     */
    public static String imageTag(String url) {
        return "<img src=\"" + url + "\" />";
    }
}
