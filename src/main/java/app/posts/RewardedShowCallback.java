/*
 * Tracks a shown rewarded ad for a PremiumDialogFragment. Opening and closing each pass a fresh
 * random UUID to AppPrefs, and closing also dismisses the dialog. Showing the ad, or failing to
 * show it, clears rewardedAd.
 */
package app.posts;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.UUID;

import app.config.AppPrefs;

public class RewardedShowCallback extends FullScreenContentCallback {

    public final PremiumDialogFragment dialog;

    public RewardedShowCallback(@NonNull PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdClosed(dialog.requireContext(), uuid);
            dialog.requireDialog().dismiss();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            // Dropped after a failed show, so the dialog keeps no reference to that ad.
            this.dialog.rewardedAd = null;
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            // Cleared as soon as the ad is on screen, before the open event is recorded.
            this.dialog.rewardedAd = null;
            final String uuid = UUID.randomUUID().toString();
            AppPrefs.setOnRewardedAdOpened(dialog.requireContext(), uuid);
        }
    }
}
