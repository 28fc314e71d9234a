/*
 * Click handler that runs one of two actions for a video context sheet. The action is chosen by
 * the code given at construction.
 */
package app.posts;

import android.view.View;

import app.base.ArticleFragment;
import app.config.AppUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final VideoContextSheet sheet;

    public ActionClickListener(VideoContextSheet videoContextSheet, int action) {

      super();
      this.action = action;
      this.sheet = videoContextSheet;
    }


    @Override
    public final void onClick(View view) {
        // Code 0 opens the sheet's video. Every other code, such as the 1 the EPG button uses,
        // opens an article dialog.
        switch(this.action) {
            case 0: {
                String url = AppUtils.prepareVideoUrl(sheet.getVideoUrl());
                AppUtils.openVideo(sheet.requireActivity(), url, 0);
                break;
            }
            default: {
                // The dialog is built from the sheet's saved bundle and shown through the child
                // fragment manager, so it belongs to the sheet.
                ArticleFragment fragment = ArticleFragment.newInstance(sheet.savedBundle);
                fragment.show(sheet.getChildFragmentManager(), fragment.getTag());
            }
        }
    }
}
