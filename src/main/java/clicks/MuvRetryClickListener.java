/*
 * Keeps the muv Exo player screen it was made with, and each click on its view runs that screen's
 * onReload.
 */
package clicks;

import android.view.View;

import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;

/**
 * The retry button of the muv player screen: loads the post again.
 */
public final class MuvRetryClickListener implements View.OnClickListener {

    public final MuvPostDetailExoActivity activity;

    public MuvRetryClickListener(MuvPostDetailExoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onReload();
    }
}
