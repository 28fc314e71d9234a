/*
 * Handles the rater dialog's positive button. It first turns the rater off in the default shared
 * preferences, then starts a view intent for the store URI built from the app's package name.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.config.AppConfig;
import rater.AppRater;

/**
 * The rater dialog's "Rate" button: opens the app's store page and never asks again.
 */
public final class RateClickListener implements DialogInterface.OnClickListener {

    public final AppRater appRater;

    public RateClickListener(AppRater appRater) {
        this.appRater = appRater;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The flag is written before the intent, so the rater stays off even when the store cannot
        // be opened. apply() saves it in the background.
        PreferenceManager.getDefaultSharedPreferences(appRater.context).edit()
                .putBoolean("is_disable_app_rater", true).apply();
        try {
            // Without a store app nothing can open the link, and the tap only closes the dialog.
            String link = String.format("market://details?id=%s", AppConfig.getAppPackageName());
            // Started from the rater's context.
            appRater.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ignored) {
        }
    }
}
