/*
 * Handles a tap on the premium dialog's reward button. It first shows an ad the dialog already
 * holds, checking rewardedAd and then interstitialAd. Otherwise it starts one load on the network
 * that AppConfig names. All state lives on the PremiumDialogFragment: the two ad fields,
 * isAdLoading, loadingProgress and the button refreshed by updateRewardButton. Each load callback
 * receives the same dialog.
 */
package actions;

import android.view.View;

import listeners.FragmentEventListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.mopub.mobileads.MoPubRewardedAds;

import app.config.AppConfig;
import app.posts.InterstitialLoadCallback;
import app.posts.InterstitialShowCallback;
import app.posts.MoPubRewardListener;
import app.posts.PremiumDialogFragment;
import app.posts.RewardedLoadCallback;
import app.posts.RewardedShowCallback;
import rewards.RewardEarnedListener;

/**
 * The premium dialog's reward button: shows the rewarded ad when one is loaded, otherwise loads
 * one from the configured network and shows it as soon as it arrives.
 */
public final class RewardButtonClickListener implements View.OnClickListener {

    public final PremiumDialogFragment dialog;

    public RewardButtonClickListener(PremiumDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A loaded rewarded ad is preferred over an interstitial. The show callback is attached
        // before show() so the dialog receives the full-screen events, and RewardEarnedListener
        // receives the reward.
        if (dialog.rewardedAd != null) {
            dialog.rewardedAd.setFullScreenContentCallback(new RewardedShowCallback(dialog));
            dialog.rewardedAd.show(dialog.requireActivity(), new RewardEarnedListener(dialog));
            return;
        }
        // The interstitial is shown with a FragmentEventListener in place of a reward listener.
        if (dialog.interstitialAd != null) {
            dialog.interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(dialog));
            dialog.interstitialAd.show(dialog.requireActivity(), new FragmentEventListener(dialog));
            return;
        }
        // A second tap while the ad loads changes nothing: the load already shows it when done.
        if (dialog.isAdLoading) {
            return;
        }
        // The flag is set before any load starts, so every later tap stops at the early return
        // above until something resets it. updateRewardButton runs after the flag and the spinner
        // change, so it sees the loading state.
        dialog.isAdLoading = true;
        dialog.loadingProgress.setVisibility(View.VISIBLE);
        dialog.updateRewardButton();
        // The network string picks the loader: "mopub" and "admob_interstitial" match by name. Any
        // other value, including an unknown or misspelled one, falls to the AdMob rewarded load.
        switch (AppConfig.getDefaultRewardedAdsPremium()) {
            case "mopub": {
                String adUnitId = AppConfig.getMopubRewardedIdPremium();
                // The listener is registered before loadRewardedAd so it receives that load's
                // events, and it is given the same unit id that is loaded.
                MoPubRewardedAds.setRewardedAdListener(new MoPubRewardListener(dialog, adUnitId));
                MoPubRewardedAds.loadRewardedAd(adUnitId);
                break;
            }
            case "admob_interstitial":
                RewardedInterstitialAd.load(dialog.requireContext(), AppConfig.getAdmobRewardedInterstitialIdPremium(),
                        new AdRequest.Builder().build(), new InterstitialLoadCallback(dialog));
                break;
            default:
                RewardedAd.load(dialog.requireContext(), AppConfig.getAdmobRewardedIdPremium(),
                        new AdRequest.Builder().build(), new RewardedLoadCallback(dialog));
                break;
        }
    }
}
