/*
 * Turns the entries fetched from one feed into stored articles by scraping each entry's page. Each
 * constructor fixes mode and the worker type, and run dispatches to the periodic or the one-off
 * path, which share the same steps: keep the first num_entries entries after a date sort, delete
 * stored entries whose links fell out, then for each kept entry rewrite its link, fetch the page,
 * cut the css_query part out of it and build a new entry. The periodic path collects these,
 * inserts them in one batch and notifies on the saved ones; the one-off path saves each entry as
 * soon as it is built. All settings come from the Bundle.
 */
package app.feed.work;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import data.AppRepository;
import app.feed.sort.EntryDateComparator;
import app.html.HtmlUtils;
import app.model.RssFeed;
import app.model.FeedEntry;

import com.soldenix.app.service.feed.FeedPeriodicSyncWorker;
import com.soldenix.app.service.feed.FeedSyncWorker;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class FeedSyncTask implements Runnable {

    // 0 runs the periodic sync, any other value the one-off sync
    public final int mode;
    /**
     * Holds a FeedPeriodicSyncWorker when mode is 0 and a FeedSyncWorker otherwise; each run
     * method casts it back to the type its constructor stored.
     */
    public final Object worker;
    /**
     * Raw list of FeedEntry items; when it holds more than num_entries it is sorted in place, so
     * the caller's list order changes too.
     */
    public final List fetchedEntries;
    /**
     * Per-feed settings read by key: num_entries, url_protocol, url_remove, css_query and
     * remove_css_query.
     */
    public final Bundle bundle;
    public final AppRepository appRepository;
    public final OkHttpClient httpClient;
    public final RssFeed rssFeed;

    /**
     * Stores its arguments as given and sets mode to 0, which makes run take the periodic path.
     */
    public FeedSyncTask(final FeedPeriodicSyncWorker periodicWorker, final List entries, final Bundle bundle,
                        final AppRepository appRepository, final OkHttpClient httpClient,
                        final RssFeed rssFeed) {
        this.mode = 0;
        this.worker = periodicWorker;
        this.fetchedEntries = entries;
        this.bundle = bundle;
        this.appRepository = appRepository;
        this.httpClient = httpClient;
        this.rssFeed = rssFeed;
    }

    /**
     * Stores its arguments as given and sets mode to 1, which makes run take the one-off path.
     */
    public FeedSyncTask(final FeedSyncWorker syncWorker, final List entries, final Bundle bundle,
                        final AppRepository appRepository, final OkHttpClient httpClient,
                        final RssFeed rssFeed) {
        this.mode = 1;
        this.worker = syncWorker;
        this.fetchedEntries = entries;
        this.bundle = bundle;
        this.appRepository = appRepository;
        this.httpClient = httpClient;
        this.rssFeed = rssFeed;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                runPeriodicSync();
                return;
            default:
                runSync();
                return;
        }
    }

    /**
     * The link under which an entry of this feed is stored: encoded, with url_protocol swapped in
     * and the url_remove parts removed, as both runs rewrite it before the fetch.
     */
    static String storedLink(String link, Bundle bundle) {
        String url = Uri.encode(link, "@=&*+-_.,:!?()/~'%");
        try {
            // A link with no known protocol makes new URL throw, and the catch then returns the
            // encoded form with no protocol swap and no part removal.
            String protocol = new URL(url).getProtocol();
            String urlProtocol = bundle.getString("url_protocol");
            if (!TextUtils.isEmpty(urlProtocol) && !Objects.equals(urlProtocol, protocol)) {
                url = urlProtocol + "://" + url.substring(protocol.concat("://").length());
            }
            List<String> urlRemove = bundle.getStringArrayList("url_remove");
            if (urlRemove != null) {
                for (String urlPart : urlRemove) {
                    // Each part is removed at every place it occurs, in list order, so a later
                    // part can match text joined up by an earlier removal.
                    url = url.replace(urlPart, "");
                }
            }
        } catch (Exception ignored) {}
        return url;
    }

    private void runPeriodicSync() {
        // The cast holds because only the constructor that sets mode to 0 stores a
        // FeedPeriodicSyncWorker.
        final FeedPeriodicSyncWorker periodicWorker = (FeedPeriodicSyncWorker) this.worker;
        try {
            // A null or empty list ends the run with nothing deleted, fetched or stored.
            if (this.fetchedEntries != null) {
                if (!this.fetchedEntries.isEmpty()) {
                    List newEntries = new ArrayList();
                    // A missing num_entries reads as 0, so any non-empty list is longer than the
                    // limit, nothing is kept and every fetched link is marked for deletion.
                    final int num_entries = this.bundle.getInt("num_entries");
                    List trimmedList;
                    if (this.fetchedEntries.size() > num_entries) {
                        // Example: 5 fetched entries with num_entries 3 are sorted by
                        // EntryDateComparator and the first 3 are kept; subList is a view backed
                        // by fetchedEntries.
                        Collections.sort(this.fetchedEntries, EntryDateComparator.INSTANCE);
                        trimmedList = this.fetchedEntries.subList(0, num_entries);
                    } else {
                        trimmedList = this.fetchedEntries;
                    }
                    // Matched against the raw feed links, so a dropped entry whose link equals a
                    // kept entry's link is not deleted.
                    List savedUrls = new ArrayList();
                    Iterator urlIterator = trimmedList.iterator();
                    while (urlIterator.hasNext()) {
                        savedUrls.add(((FeedEntry)urlIterator.next()).link);
                    }
                    List<String> obsoleteUrls = new ArrayList<>();
                    Iterator iter = this.fetchedEntries.iterator();
                    while (iter.hasNext()) {
                        FeedEntry fetchedEntry = (FeedEntry)iter.next();
                        if (!savedUrls.contains(fetchedEntry.link)) {
                            // Stored rows hold the rewritten link, set as feedEntry.link below, so
                            // the deletion key goes through storedLink to match them rather than
                            // using the raw feed link.
                            obsoleteUrls.add(storedLink(fetchedEntry.link, this.bundle));
                        }
                    }
                    if (!obsoleteUrls.isEmpty()) {
                        // Runs before any fetch, so dropped entries are deleted even if every
                        // fetch that follows fails.
                        this.appRepository.database.entryDao().deleteByLinks(obsoleteUrls);
                    }
                    Iterator iterator = trimmedList.iterator();
                    while (iterator.hasNext()) {
                        FeedEntry entry = (FeedEntry)iterator.next();
                        Response httpResponse = null;
                        try {
                            // Same rewrite as storedLink, done inline; the resulting url is both
                            // fetched and saved as the entry's link.
                            String url = Uri.encode(entry.link, "@=&*+-_.,:!?()/~'%");
                            final String urlProtocol = this.bundle.getString("url_protocol");
                            List<String> urlRemove = this.bundle.getStringArrayList("url_remove");
                            URL encodedUrl = null;
                            try {
                                encodedUrl = new URL(url);
                                if (!TextUtils.isEmpty(urlProtocol) && !Objects.equals(urlProtocol, encodedUrl.getProtocol())) {
                                    url = urlProtocol + "://" + url.substring(encodedUrl.getProtocol().concat("://").length());
                                }
                                if (urlRemove != null && !urlRemove.isEmpty()) {
                                    for (String urlPart : urlRemove) {
                                        url = url.replace(urlPart, "");
                                    }
                                }
                            } catch (Exception ignored) {}
                            // If fetch throws, httpResponse stays null and the per-entry catch
                            // drops only this entry, leaving the loop to go on with the next one.
                            httpResponse = periodicWorker.fetch(this.httpClient, url);
                            // Entries whose response is not successful, or with no css_query configured, are
                            // skipped. The finally block still closes the response on these
                            // continues.
                            if (!httpResponse.isSuccessful()) {
                                continue;
                            }
                            String cssQuery = this.bundle.getString("css_query", "");
                            if (TextUtils.isEmpty(cssQuery)) {
                                continue;
                            }
                            String removeCssQuery = this.bundle.getString("remove_css_query", "");
                            String pageHtml = AppUtils.readString(httpResponse.body().byteStream());
                            final Document parsedPage = Jsoup.parse(pageHtml, "");
                            try {
                                // An exception from this removal, for example from an invalid
                                // remove selector, is swallowed so the css_query selection still
                                // runs on the page as it stands.
                                parsedPage.select(removeCssQuery).remove();
                            } catch (Exception ignored) {}
                            final Elements htmlContent = parsedPage.select(cssQuery);
                            if (htmlContent.isEmpty()) {
                                continue;
                            }
                            HtmlUtils.normalize(htmlContent);
                            // css_query may match several elements; html() gives the combined
                            // inner HTML of all of them as one content string.
                            String content = htmlContent.html();
                            Elements images = htmlContent.select("img");
                            // Images found in the page take priority; only when none gives a URL
                            // does the feed's imageUrl become the image, with a tag for it
                            // prepended so the content shows it.
                            String image = HtmlUtils.findImageUrl(images, url);
                            if (TextUtils.isEmpty(image) && !TextUtils.isEmpty(entry.imageUrl)) {
                                image = entry.imageUrl;
                                content = HtmlUtils.imageTag(image) + content;
                            }
                            // The new entry combines the feed's id, title, image and link with the
                            // fetched entry's fields, but takes the scraped content, the chosen
                            // image and the rewritten url in place of the originals.
                            final FeedEntry feedEntry = new FeedEntry();
                            feedEntry.feedId = this.rssFeed.id;
                            feedEntry.guid = entry.guid;
                            feedEntry.feedTitle = this.rssFeed.title;
                            feedEntry.feedImageUrl = this.rssFeed.imageUrl;
                            feedEntry.feedLink = this.rssFeed.link;
                            feedEntry.title = entry.title;
                            feedEntry.description = entry.description;
                            feedEntry.author = entry.author;
                            feedEntry.pubDate = entry.pubDate;
                            feedEntry.link = url;
                            feedEntry.content = content;
                            feedEntry.category = entry.category;
                            feedEntry.comments = entry.comments;
                            feedEntry.enclosure = entry.enclosure;
                            feedEntry.imageUrl = image;
                            // When isSafeCountry returns false, an entry whose title plus content
                            // contains any word from the AppConfig list is skipped; otherwise it
                            // is added without the check.
                            if (!AppPrefs.isSafeCountry(periodicWorker.context)) {
                                String text = !TextUtils.isEmpty(entry.title) ? entry.title : "";
                                if (!TextUtils.isEmpty(content)) {
                                    text = text + content;
                                }
                                if (AppUtils.containsAnyWord(text, AppConfig.getAppUnsafeWordsJson())) {
                                    continue;
                                }
                            }
                            newEntries.add(feedEntry);
                        } catch (Exception ignored) {}
                        finally {
                            try {
                                // When no response was assigned, requireNonNull throws and the
                                // catch ends the cleanup; otherwise the stream and then the body
                                // are closed.
                                Objects.requireNonNull(httpResponse);
                                httpResponse.body().byteStream().close();
                                httpResponse.body().close();
                            } catch (Exception ignored) {}
                        }
                    }
                    // All entries built in this run go in one batch; only the ids the worker
                    // returns are read back and passed to notifyNewEntries with false, and an
                    // empty id list sends no notification.
                    final List<Long> newIds = periodicWorker.insertEntries(this.appRepository, newEntries);
                    if (!newIds.isEmpty()) {
                        final List<FeedEntry> savedEntries =
                                this.appRepository.database.entryDao().getByIds(newIds);
                        if (savedEntries != null && !savedEntries.isEmpty()) {
                            periodicWorker.notifyNewEntries(savedEntries, false);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same trimming, deletion, rewrite and scraping as runPeriodicSync; it differs in that the
     * worker builds the request and this method runs it on httpClient, and each entry is saved on
     * its own with no notification afterwards.
     */
    private void runSync() {
        final FeedSyncWorker syncWorker = (FeedSyncWorker) this.worker;
        try {
            if (this.fetchedEntries != null) {
                if (!this.fetchedEntries.isEmpty()) {
                    final int num_entries = this.bundle.getInt("num_entries");
                    List trimmedList;
                    if (this.fetchedEntries.size() > num_entries) {
                        // The same in-place sort and trimming rules.
                        Collections.sort(this.fetchedEntries, EntryDateComparator.INSTANCE);
                        trimmedList = this.fetchedEntries.subList(0, num_entries);
                    } else {
                        trimmedList = this.fetchedEntries;
                    }
                    List savedUrls = new ArrayList();
                    Iterator urlIterator = trimmedList.iterator();
                    while (urlIterator.hasNext()) {
                        savedUrls.add(((FeedEntry)urlIterator.next()).link);
                    }
                    List<String> obsoleteUrls = new ArrayList<>();
                    Iterator iter = this.fetchedEntries.iterator();
                    while (iter.hasNext()) {
                        FeedEntry fetchedEntry = (FeedEntry)iter.next();
                        if (!savedUrls.contains(fetchedEntry.link)) {
                            obsoleteUrls.add(storedLink(fetchedEntry.link, this.bundle));
                        }
                    }
                    if (!obsoleteUrls.isEmpty()) {
                        this.appRepository.database.entryDao().deleteByLinks(obsoleteUrls);
                    }
                    Iterator iterator = trimmedList.iterator();
                    while (iterator.hasNext()) {
                        FeedEntry entry = (FeedEntry)iterator.next();
                        Response httpResponse = null;
                        try {
                            // Created per entry, so each saveEntries call gets at most one entry.
                            List entriesToSave = new ArrayList();
                            String url = Uri.encode(entry.link, "@=&*+-_.,:!?()/~'%");
                            final String urlProtocol = this.bundle.getString("url_protocol");
                            List<String> urlRemove = this.bundle.getStringArrayList("url_remove");
                            URL encodedUrl = null;
                            try {
                                encodedUrl = new URL(url);
                                if (!TextUtils.isEmpty(urlProtocol) && !Objects.equals(urlProtocol, encodedUrl.getProtocol())) {
                                    url = urlProtocol + "://" + url.substring(encodedUrl.getProtocol().concat("://").length());
                                }
                                if (urlRemove != null && !urlRemove.isEmpty()) {
                                    for (String urlPart : urlRemove) {
                                        url = url.replace(urlPart, "");
                                    }
                                }
                            } catch (Exception ignored) {}
                            // execute blocks this thread until the response arrives; a failure
                            // throws and the per-entry catch drops only this entry.
                            httpResponse = this.httpClient.newCall(syncWorker.buildRequest(url)).execute();
                            if (!httpResponse.isSuccessful()) {
                                continue;
                            }
                            String cssQuery = this.bundle.getString("css_query", "");
                            if (TextUtils.isEmpty(cssQuery)) {
                                continue;
                            }
                            String removeCssQuery = this.bundle.getString("remove_css_query", "");
                            String pageHtml = AppUtils.readString(httpResponse.body().byteStream());
                            final Document parsedPage = Jsoup.parse(pageHtml, "");
                            try {
                                parsedPage.select(removeCssQuery).remove();
                            } catch (Exception ignored) {}
                            final Elements htmlContent = parsedPage.select(cssQuery);
                            if (htmlContent.isEmpty()) {
                                continue;
                            }
                            HtmlUtils.normalize(htmlContent);
                            String content = htmlContent.html();
                            Elements images = htmlContent.select("img");
                            String image = HtmlUtils.findImageUrl(images, url);
                            if (TextUtils.isEmpty(image) && !TextUtils.isEmpty(entry.imageUrl)) {
                                image = entry.imageUrl;
                                content = HtmlUtils.imageTag(image) + content;
                            }
                            final FeedEntry feedEntry = new FeedEntry();
                            feedEntry.feedId = this.rssFeed.id;
                            feedEntry.guid = entry.guid;
                            feedEntry.feedTitle = this.rssFeed.title;
                            feedEntry.feedImageUrl = this.rssFeed.imageUrl;
                            feedEntry.feedLink = this.rssFeed.link;
                            feedEntry.title = entry.title;
                            feedEntry.description = entry.description;
                            feedEntry.author = entry.author;
                            feedEntry.pubDate = entry.pubDate;
                            feedEntry.link = url;
                            feedEntry.content = content;
                            feedEntry.category = entry.category;
                            feedEntry.comments = entry.comments;
                            feedEntry.enclosure = entry.enclosure;
                            feedEntry.imageUrl = image;
                            // Same word filter, but a matching entry is left out of entriesToSave
                            // rather than skipped with continue, so saveEntries still runs with an
                            // empty list.
                            if (!AppPrefs.isSafeCountry(syncWorker.context)) {
                                String text = !TextUtils.isEmpty(entry.title) ? entry.title : "";
                                if (!TextUtils.isEmpty(content)) {
                                    text = text + content;
                                }
                                if (!AppUtils.containsAnyWord(text, AppConfig.getAppUnsafeWordsJson())) {
                                    entriesToSave.add(feedEntry);
                                }
                            } else {
                                entriesToSave.add(feedEntry);
                            }
                            // A failure in one save is caught per entry, so later entries are
                            // still fetched and saved.
                            syncWorker.saveEntries(this.appRepository, entriesToSave);
                        } catch (Exception ignored) {}
                        finally {
                            try {
                                Objects.requireNonNull(httpResponse);
                                httpResponse.body().byteStream().close();
                                httpResponse.body().close();
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
