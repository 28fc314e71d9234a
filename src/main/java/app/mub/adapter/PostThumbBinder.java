/*
 * Static helpers that both paged adapters use, so placeholder rows and loaded rows are drawn the
 * same way. clear empties a row, and bind loads its thumbnail and title.
 */
package app.mub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.jsoup.Jsoup;

import app.config.AppUtils;

/**
 * The thumbnail and title binding that the paged mub and muv post rows share.
 */
public final class PostThumbBinder {

    /**
     * Private constructor: the class holds only static methods.
     */
    private PostThumbBinder() {
    }

    /**
     * Empties a row whose post is a placeholder (null) until it is loaded.
     */
    public static void clear(ImageView thumb, TextView title) {
        thumb.setImageDrawable(null);
        title.setText(null);
    }

    /**
     * Loads the image (a dummy url when there is none, so the placeholder shows) and the title
     * as plain text (titles may hold HTML).
     */
    public static void bind(Context context, ImageView thumb, TextView title, String image, String text) {
        try {
            // The same drawable shows while loading and on failure, so a missing image looks the
            // same as one still loading.
            int placeholder = AppUtils.getPlaceholderRes(context);
            Glide.with(context)
                    .load(!TextUtils.isEmpty(image) ? image : "https://dummy.website/dfake.jpg")
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(thumb);
        } catch (Exception e) {
            // thumbnail loading is best effort
        }
        try {
            // Jsoup strips tags and decodes entities, so a title such as A &amp; B shows as A & B.
            // If parsing throws, the raw text is shown instead.
            title.setText(Jsoup.parse(text).text());
        } catch (Exception e) {
            title.setText(text);
        }
    }
}
