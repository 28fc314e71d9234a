/*
 * Tracks a rewarded interstitial ad on screen for a PremiumDialogFragment. Opening and closing
 * each pass a new random UUID to AppPrefs, and closing also dismisses the dialog. Showing the ad,
 * or failing to show it, drops the dialog's reference to the ad.
 */
package app.posts;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.UUID;

import app.config.AppPrefs;

public class InterstitialShowCallback extends FullScreenContentCallback {

    public final PremiumDialogFragment dialog;

    public InterstitialShowCallback(@NonNull PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Skipped once the fragment is detached, since requireContext and requireDialog would
        // throw.
        if (dialog.isAdded() && !dialog.isRemoving()) {
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdClosed(dialog.requireContext(), uuid);
            dialog.requireDialog().dismiss();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            this.dialog.interstitialAd = null;
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            // Cleared as soon as the ad is on screen, so the dialog no longer holds the shown ad.
            this.dialog.interstitialAd = null;
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdOpened(dialog.requireContext(), uuid);
        }
    }
}
