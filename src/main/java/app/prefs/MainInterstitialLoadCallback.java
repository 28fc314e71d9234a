/*
 * Load callback for an interstitial shown by MyMainActivity: each outcome first writes
 * admobInterstitial on the activity, then reports to AdLoader.
 */
package app.prefs;

import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AdLoader;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the loaded interstitial on the activity, or clears it on failure, then informs AdLoader.
 */
public class MainInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MyMainActivity activity;

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // Cleared before AdLoader hears of the failure.
        activity.admobInterstitial = null;
        AdLoader.onInterstitialFailed(activity);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Stored before AdLoader.onInterstitialLoaded, so that call already sees the new ad on the
        // activity.
        activity.admobInterstitial = interstitialAd;
        AdLoader.onInterstitialLoaded(activity);
    }

    public MainInterstitialLoadCallback(MyMainActivity activity) {
        this.activity = activity;
    }
}
