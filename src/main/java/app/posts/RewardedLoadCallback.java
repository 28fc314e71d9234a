/*
 * Handles the result of loading a rewarded ad for a PremiumDialogFragment, following the same path
 * as the interstitial callback. On success it stores the ad in rewardedAd, and if the user is
 * already waiting it attaches RewardedShowCallback and shows the ad with a RewardEarnedListener as
 * the earned-reward listener. On failure it clears the ad and shows an error toast. Both paths end
 * the loading state and call updateRewardButton.
 */
package app.posts;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.soldenix.R;

import rewards.RewardEarnedListener;

public class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final PremiumDialogFragment dialog;

    public RewardedLoadCallback(@NonNull PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            this.dialog.rewardedAd = rewardedAd;
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            if (this.dialog.showAdWhenReady) {
                RewardedAd loadedAd = this.dialog.rewardedAd;
                if (loadedAd != null) {
                    // The full-screen callback is attached before show, so the open and dismiss
                    // events are not missed.
                    loadedAd.setFullScreenContentCallback(new RewardedShowCallback(this.dialog));
                }
                RewardedAd adToShow = this.dialog.rewardedAd;
                if (adToShow != null) {
                    adToShow.show(this.dialog.requireActivity(), new RewardEarnedListener(this.dialog));
                }
            }
            this.dialog.updateRewardButton();
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            this.dialog.rewardedAd = null;
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            // Called after the ad is cleared, so the label returns to its idle text and
            // showAdWhenReady is disarmed.
            this.dialog.updateRewardButton();
            Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
