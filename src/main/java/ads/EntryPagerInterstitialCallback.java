/*
 * Full-screen callback for EntryDetailsActivity's AdMob interstitial. It passes the shown,
 * dismissed and failed-to-show events to AdLoader together with the activity.
 */
package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;

import app.config.AdLoader;

/**
 * The AdMob interstitial of EntryDetailsActivity: once shown it is used up; its events are
 * reported like the other interstitials'.
 */
public final class EntryPagerInterstitialCallback extends FullScreenContentCallback {

    public final EntryDetailsActivity activity;

    public EntryPagerInterstitialCallback(EntryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // The reference is cleared on show, before AdLoader is told, since an AdMob interstitial
        // plays only once. A failed show leaves admobInterstitial in place.
        activity.admobInterstitial = null;
        AdLoader.onInterstitialShown(activity);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdLoader.onInterstitialDismissed(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdLoader.onInterstitialFailedToShow(activity);
    }
}
