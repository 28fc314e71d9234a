/*
 * Click listener of the single-choice font size dialog: it receives the tapped row index, stores
 * it as a string preference when it changed, and closes the dialog.
 */
package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;

import app.config.AppPrefs;

/**
 * The font size dialog of the detail screens: the chosen row becomes entry_detail_font_size, which
 * the detail fragments listen for, and the dialog closes.
 */
public final class FontSizeListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    /** The row checked when the dialog opened. */
    public final int selectedIndex;

    public FontSizeListener(Activity activity, int selectedIndex) {
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tapping the row already checked writes nothing; for example with selectedIndex 2,
        // tapping row 2 only closes, while tapping row 0 stores "0".
        if (which != selectedIndex) {
            AppPrefs.setEntryDetailFontSize(activity, String.valueOf(which));
        }
        // Dismissed on every tap, so a single choice closes the dialog.
        dialog.dismiss();
    }
}
