/*
 * Keeps the mub Exo player screen it was made with, and each click on its view runs that screen's
 * onReload.
 */
package clicks;

import android.view.View;

import com.soldenix.app.ui.activities.modules.mub.MubPostDetailExoActivity;

/**
 * The retry button of the mub player screen: loads the post again.
 */
public final class MubRetryClickListener implements View.OnClickListener {

    public final MubPostDetailExoActivity activity;

    public MubRetryClickListener(MubPostDetailExoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onReload();
    }
}
