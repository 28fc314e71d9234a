// Stands in for the Facebook Audience Network SDK's InterstitialAd: every load ends in onError (no fill); it is never loaded, so show() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Asks for an ad; the answer is always no fill, reported on the main thread. */
    public void loadAd(InterstitialLoadAdConfig loadAdConfig) {
        Log.i("Ads", "Facebook interstitial " + placementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadAdConfig.adListener != null) {
                loadAdConfig.adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        // Fixed false here; the SDK returns true once a load has succeeded.
        return false;
    }

    /** Returns whether the ad was shown: never, as none is loaded. */
    public boolean show() {
        // The SDK shows a loaded ad, returns true and calls onInterstitialDisplayed.
        return false;
    }

    /**
     * Empty here; the SDK's destroy frees the ad.
     */
    @Override
    public void destroy() {
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener adListener;

        private InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener adListener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }
}
