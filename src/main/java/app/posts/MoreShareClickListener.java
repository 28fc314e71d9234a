/*
 * On click, builds a ShareBottomSheet from the bundle captured at construction and shows it in the
 * sheet's child fragment manager, so it is nested under that sheet.
 */
package app.posts;

import android.os.Bundle;
import android.view.View;

import app.base.ShareBottomSheet;

/**
 * Opens the general share sheet.
 */
public final class MoreShareClickListener implements View.OnClickListener {
    public final VideoContextSheet sheet;
    public final Bundle bundle;

    public MoreShareClickListener(VideoContextSheet videoContextSheet, Bundle bundle) {


      super();
      this.sheet = videoContextSheet;
      this.bundle = bundle;
    }

    @Override
    public final void onClick(View view) {
        // Uses the bundle captured at construction, not the sheet's current savedBundle.
        ShareBottomSheet shareSheet = ShareBottomSheet.newInstance(bundle);
        // getTag is still null before show, so the share sheet is added without a tag.
        shareSheet.show(sheet.getChildFragmentManager(), shareSheet.getTag());
    }
}
