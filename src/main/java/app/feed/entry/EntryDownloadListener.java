/*
 * Hands any download the article's WebView starts to the browser with AppUtils.openInBrowser,
 * passing only the url on.
 */
package app.feed.entry;

import android.webkit.DownloadListener;

import app.config.AppUtils;

/**
 * A download started in the article (a file link) is handed to the browser.
 */
public final class EntryDownloadListener implements DownloadListener {

    public final EntryDetailFragment fragment;

    public EntryDownloadListener(EntryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // The user agent, disposition, mime type and length are ignored; the isAdded guard keeps
        // requireActivity from throwing when the listener fires after the fragment has detached.
        if (fragment.isAdded()) {
            AppUtils.openInBrowser(fragment.requireActivity(), url);
        }
    }
}
