// Stands in for the Google Mobile Ads SDK's (AdMob) RewardItem; no reward is ever earned here, so none is made.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
