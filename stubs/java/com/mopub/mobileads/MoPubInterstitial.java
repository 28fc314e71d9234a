// Stands in for the MoPub SDK's MoPubInterstitial: every load ends in onInterstitialFailed (no fill); it is never ready, so show() shows nothing.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    /** Asks for an ad; the answer is always no fill, reported on the main thread. */
    public void load() {
        Log.i("Ads", "MoPub interstitial " + adUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        // Fixed false here; the SDK returns true once a load has succeeded.
        return false;
    }

    /** Returns whether the ad was shown: never, as none is ready. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        interstitialAdListener = null;
    }
}
