/*
 * Menu-item listener that passes its stored URL to AppUtils.openInBrowser, using the fragment's
 * activity, when the item is tapped.
 */
package listeners;

import android.view.MenuItem;

import app.config.AppUtils;
import app.feed.entry.EntryDetailFragment;

/**
 * Long-press menu on an image in the article: opens the image's URL in the browser.
 */
public final class OpenInBrowserListener implements MenuItem.OnMenuItemClickListener {

    public final EntryDetailFragment fragment;
    public final String url;

    public OpenInBrowserListener(EntryDetailFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // requireActivity throws if the fragment is no longer attached. Returning true marks the
        // click as handled.
        AppUtils.openInBrowser(fragment.requireActivity(), url);
        return true;
    }
}
