/*
 * Handles the ShareBottomSheet buttons that the other listener does not. It shares the sheet's
 * arguments to a target chosen by index, then dismisses the dialog when one exists. Indexes 0 and
 * 1 select fixed targets. Every other index, including the 2 given to the report button, selects
 * REPORT.
 */
package app.base;

import android.view.View;

import share.ShareTarget;

/**
 * clickListener for [ShareBottomSheet]
 */
public final class ShareOtherClickListener implements View.OnClickListener {

    public final ShareBottomSheet sheet;
    /**
     * Must match the button this listener is set on in ShareBottomSheet.onCreateView.
     */
    public final int index;

    public ShareOtherClickListener(ShareBottomSheet sheet, int index) {
        this.index = index;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            default:        // 2
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.REPORT);
                // Guarded because getDialog is null when the sheet is not shown as a dialog.
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
            case 0:
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.FACEBOOK);
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
            case 1:
                sheet.shareContent(sheet.requireActivity(), sheet.getArguments(),
                        ShareTarget.MESSAGE);
                if (sheet.getDialog() != null) sheet.getDialog().dismiss();
                break;
        }
    }
}
