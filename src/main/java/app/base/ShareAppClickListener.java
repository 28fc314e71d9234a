/*
 * Sends the content of a ShareBottomSheet to a share target chosen by a fixed index, then
 * dismisses the sheet's dialog when one exists. Indexes 0, 1 and 2 each select a fixed
 * ShareTarget. Every other index, including the 3 given to the "more" button, selects ANDROID.
 */
package app.base;

import android.view.View;

import share.ShareTarget;

/**
 * clickListener for [ShareBottomSheet]
 */
public final class ShareAppClickListener implements View.OnClickListener {

    public final ShareBottomSheet sheet;
    /**
     * Supplied by ShareBottomSheet.onCreateView; it must match the button the listener is attached
     * to.
     */
    public final int index;

    public ShareAppClickListener(ShareBottomSheet sheet, int index) {
        this.index = index;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            default:            // 3
                // Passes the sheet's own arguments, so the bundle set in newInstance decides what
                // is shared.
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.ANDROID);
                // getDialog is null when the sheet is not shown as a dialog, so dismissal is
                // guarded.
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
            case 0:
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.WHATSAPP);
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
            case 1:
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.TWITTER);
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
            case 2:
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.COPY);
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
        }
    }
}
