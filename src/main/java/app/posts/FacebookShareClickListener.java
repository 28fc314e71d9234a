/*
 * Click handler that shares a prepared bundle to Facebook through a new ShareBottomSheet, using
 * the sheet's activity as the context.
 */
package app.posts;

import android.os.Bundle;
import android.view.View;

import app.base.ShareBottomSheet;

import share.ShareTarget;

public final class FacebookShareClickListener implements View.OnClickListener {
    public final VideoContextSheet sheet;
    public final Bundle bundle;

    /**
     * VideoContextSheet.onViewCreated builds one share bundle and passes it to each of its share
     * buttons.
     */
    public FacebookShareClickListener(VideoContextSheet videoContextSheet, Bundle bundle) {


      super();
      this.sheet = videoContextSheet;
      this.bundle = bundle;
    }


    @Override
    public final void onClick(View view) {
        // The new ShareBottomSheet is only used for shareFromBundle.
        new ShareBottomSheet().shareFromBundle(sheet.requireActivity(), bundle, ShareTarget.FACEBOOK);
    }
}
