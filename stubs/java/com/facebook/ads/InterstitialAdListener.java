// Stands in for the Facebook Audience Network SDK's InterstitialAdListener: an interstitial's load and show events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
