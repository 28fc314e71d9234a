/*
 * Shows the error text of a web page sheet whose page could not be built, once it is posted to the
 * main thread.
 */
package app.dispatch;

import app.base.ArticleFragment;

/**
 * Posted on the main thread when the web page sheet's page could not be built (AppTask kind 15):
 * the sheet shows its error text in place of the page.
 */
public final class ArticleCallback implements Runnable {

    public final ArticleFragment articleFragment;

    public ArticleCallback(ArticleFragment articleFragment) {
        this.articleFragment = articleFragment;
    }

    @Override
    public void run() {
        // The sheet may have been detached between posting and running, and then nothing is shown.
        if (articleFragment.isAdded()) {
            articleFragment.showError();
        }
    }
}
