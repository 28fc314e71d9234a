/*
 * Click listener that creates a new ShareBottomSheet only to call its shareFromBundle, with the
 * stored bundle, the TWITTER target and the context sheet's activity.
 */
package listeners;

import android.os.Bundle;
import android.view.View;

import app.base.ShareBottomSheet;
import app.posts.VideoContextSheet;
import share.ShareTarget;

/**
 * Shares straight to Twitter without showing the share sheet.
 */
public final class TwitterShareClickListener implements View.OnClickListener {
    public final VideoContextSheet sheet;
    public final Bundle bundle;

    public TwitterShareClickListener(VideoContextSheet sheet, Bundle bundle) {
        this.sheet = sheet;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View view) {
        // requireActivity throws if the context sheet is no longer attached.
        new ShareBottomSheet().shareFromBundle(sheet.requireActivity(), bundle, ShareTarget.TWITTER);
    }
}
