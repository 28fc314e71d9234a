/*
 * Sorts feed entries by pubDate, latest first. The comparator holds no state, so the shared
 * INSTANCE can be reused everywhere.
 */
package app.feed.sort;

import java.util.Comparator;

import app.model.FeedEntry;

/**
 * Orders feed entries newest first, by publication time.
 */
public final class EntryDateComparator implements Comparator<FeedEntry> {

    public static final EntryDateComparator INSTANCE = new EntryDateComparator();

    @Override
    public int compare(FeedEntry first, FeedEntry second) {
        // The arguments are swapped to reverse the order, so pubDate 200 sorts before 100, and an
        // entry with pubDate 0 sorts after any later one.
        return Long.compare(second.pubDate, first.pubDate);
    }
}
