// Stands in for the Facebook Audience Network SDK's banner AdView: every load ends in onError (no fill), so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Asks for an ad; the answer is always no fill, reported on the main thread. */
    public void loadAd(AdViewLoadConfig loadAdConfig) {
        Log.i("Ads", "Facebook banner " + placementId + " (height " + adSize.getHeight() + "): no fill");
        // Unlike the SDK, no request is sent and onAdLoaded never fires.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadAdConfig.adListener != null) {
                loadAdConfig.adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * The SDK's destroy also frees the ad's resources; here only child views are removed.
     */
    @Override
    public void destroy() {
        removeAllViews();
    }

    public static class AdViewLoadConfig {
        private final AdListener adListener;

        private AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }
}
