/*
 * Menu-item listener that queues a download of its stored URL with the system DownloadManager. The
 * file goes to the public Downloads directory under a name guessed from the URL, and a
 * notification shows when the download completes.
 */
package listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.URLUtil;

import app.feed.entry.EntryDetailFragment;

/**
 * Long-press menu on an image in the article: saves the image to the Downloads folder through the
 * system download manager.
 */
public final class SaveLinkListener implements MenuItem.OnMenuItemClickListener {

    public final EntryDetailFragment fragment;
    public final String url;

    public SaveLinkListener(EntryDetailFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any failure while building or queuing the request is swallowed, for example a URL scheme
        // that DownloadManager.Request rejects, so the tap then does nothing visible.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // guessFileName gets no content disposition and no MIME type, so the name comes from
            // the URL alone.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, null, null));
            DownloadManager downloadManager =
                    (DownloadManager) fragment.requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        } catch (Exception ignored) {
        }
        return true;
    }
}
