// Stands in for the MoPub SDK's MoPubRewardedAds: every load ends in onRewardedAdLoadFailure (no fill); no ad is ever ready, shown or rewarded.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubRewardedAds {
    private static MoPubRewardedAdListener rewardedAdListener;

    /** The SDK keeps one listener for all ad units. */
    public static void setRewardedAdListener(MoPubRewardedAdListener listener) {
        rewardedAdListener = listener;
    }

    /** Asks for an ad; the answer is always no fill, reported on the main thread. */
    public static void loadRewardedAd(String adUnitId) {
        Log.i("Ads", "MoPub rewarded " + adUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewardedAdListener != null) {
                rewardedAdListener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static boolean hasRewardedAd(String adUnitId) {
        // Fixed false; in the SDK it turns true once a load for that unit has succeeded.
        return false;
    }

    /** Nothing is shown, as no ad is ever ready. */
    public static void showRewardedAd(String adUnitId) {
        Log.i("Ads", "MoPub rewarded " + adUnitId + ": nothing to show");
    }
}
