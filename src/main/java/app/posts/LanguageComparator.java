package app.posts;

import android.text.TextUtils;

import data.Subtitle;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders subtitles by display name using the default-locale Collator.
 */
public final class LanguageComparator implements Comparator {
    public static final LanguageComparator INSTANCE;

    static {
        INSTANCE = new LanguageComparator();
    }


    @Override
    public final int compare(Object left, Object right) {
        Subtitle first = (Subtitle)left;
        Subtitle second = (Subtitle)right;
        // A null or empty name sorts before every named subtitle and as equal to another unnamed one.
        return TextUtils.isEmpty(first.name) || TextUtils.isEmpty(second.name)
                ? Boolean.compare(!TextUtils.isEmpty(first.name), !TextUtils.isEmpty(second.name)) :
                Collator.getInstance().compare(first.name, second.name) ;
    }
}
