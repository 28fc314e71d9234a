package app.prefs;

import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AdLoader;

/**
 * Keeps the loaded interstitial on the activity, or clears it on failure, then informs AdLoader.
 */
public class BannerAdCallback extends k8.b_2 {
    public final MyMainActivity activity;

    @Override
    public void onAdFailedToLoad(c8.k_2 error) {
        // Cleared before AdLoader hears of the failure.
        activity.admobInterstitial = null;
        AdLoader.onInterstitialFailed(activity);
    }

    @Override
    public void onAdLoaded(Object result) {
        k8.a_2 loadedAd = (k8.a_2) result;
        activity.admobInterstitial = loadedAd;
        AdLoader.onInterstitialLoaded(activity);
    }

    public BannerAdCallback(MyMainActivity activity) {
        this.activity = activity;
    }
}
