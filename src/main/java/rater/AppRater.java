/*
 * Holds the activity that was passed in, typed as a Context, and a dialog field that stays null
 * until some code assigns it.
 */
package rater;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds the screen that asks for a rating and the rating dialog it shows (built by
 * MyMainActivity.onBackPressed).
 */
public class AppRater {

    public final Context context;
    public AlertDialog dialog;

    public AppRater(Activity activity) {
        this.context = activity;
    }
}
