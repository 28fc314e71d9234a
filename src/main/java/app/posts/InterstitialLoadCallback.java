/*
 * Handles the result of loading a rewarded interstitial ad for a PremiumDialogFragment. On success
 * it stores the ad, and if the user already tapped the reward button it attaches
 * InterstitialShowCallback and shows the ad. On failure it clears the ad and shows an error toast.
 * Both paths end the loading state and refresh the button through updateRewardButton.
 */
package app.posts;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import listeners.FragmentEventListener;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.soldenix.R;

public class InterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {

    public final PremiumDialogFragment dialog;

    public InterstitialLoadCallback(@NonNull PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd interstitialAd) {
        // Load results arrive asynchronously, and requireActivity and requireContext would throw
        // if the fragment had since been detached, so results for a dialog that is gone are
        // dropped.
        if (dialog.isAdded() && !dialog.isRemoving()) {
            this.dialog.interstitialAd = interstitialAd;
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            // This is read before updateRewardButton, because that method clears showAdWhenReady
            // once isAdLoading is false.
            if (this.dialog.showAdWhenReady) {
                RewardedInterstitialAd loadedAd = this.dialog.interstitialAd;
                if (loadedAd != null) {
                    loadedAd.setFullScreenContentCallback(new InterstitialShowCallback(this.dialog));
                }
                RewardedInterstitialAd adToShow = this.dialog.interstitialAd;
                if (adToShow != null) {
                    adToShow.show(this.dialog.requireActivity(), new FragmentEventListener(this.dialog));
                }
            }
            this.dialog.updateRewardButton();
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        if (dialog.isAdded() && !dialog.isRemoving()) {
            this.dialog.interstitialAd = null;
            this.dialog.isAdLoading = false;
            this.dialog.loadingProgress.setVisibility(View.GONE);
            this.dialog.updateRewardButton();
            Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
