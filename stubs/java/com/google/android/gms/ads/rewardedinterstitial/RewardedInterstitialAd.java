// Stands in for the Google Mobile Ads SDK's (AdMob) RewardedInterstitialAd: every load ends in onAdFailedToLoad (no fill); show() shows nothing and earns no reward.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Asks for an ad; the answer is always no fill, reported on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        Log.i("Ads", "AdMob rewarded interstitial " + adUnitId + ": no fill");
        // Unlike the SDK, no request is sent and onAdLoaded never fires.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    /** Nothing is shown, so no callback fires and no reward is earned. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The SDK would show the ad and pass earned rewards to rewardListener.
        Log.i("Ads", "AdMob rewarded interstitial: nothing to show");
    }
}
