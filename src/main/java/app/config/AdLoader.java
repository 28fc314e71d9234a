/*
 * Static helpers for banner and interstitial ads across AdMob, MoPub and Facebook Audience
 * Network. Each public banner method picks a container id (the rectangle in a given root view, the
 * top or bottom of the activity, or the fullscreen slot) and delegates to a private per-network
 * loader. That loader first moves the banner into the container through place, then attaches a
 * listener that shows the container on load and hides it on failure. Interstitial listeners of
 * both networks funnel into four shared callbacks; the shown and dismissed ones write a fresh
 * random UUID under a preference key.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.soldenix.R;

import java.util.UUID;

/**
 * Puts a banner into its container of the layout and loads it: the rectangle under a post
 * (bannerLayoutRectangle of the given view), the top or bottom banner of a screen
 * (bannerLayoutTop, bannerLayoutBottom) or the banner over a full-screen view
 * (bannerLayoutFullscreen). A container shows only while its banner holds an ad. The interstitial
 * events become the on_interstitial_ad_opened and on_interstitial_ad_closed settings, which the
 * screens listen to (a closed interstitial opens the post the user tapped).
 */
public final class AdLoader {

    private static final String TAG = "AdLoader";

    // AdMob

    public static void loadAdmobBanner(Context context, View rootView, AdView adView, String adUnitId) {
        // A medium rectangle, the 300x250 AdMob size, in the post's rectangle container.
        loadAdmobBanner(rootView.findViewById(R.id.bannerLayoutRectangle), adView, adUnitId, AdSize.MEDIUM_RECTANGLE);
    }

    /** A tablet-sized banner when asked for and on a tablet; at the bottom or the top. */
    public static void loadAdmobBanner(Activity activity, AdView adView, String adUnitId, boolean tabletSize, boolean bottom) {
        // For example, tabletSize true on a phone still gives the standard 320x50 BANNER; only a
        // tablet gets 728x90.
        AdSize size = tabletSize && AppUtils.isTablet(activity) ? new AdSize(728, 90) : AdSize.BANNER;
        loadAdmobBanner(activity.findViewById(bottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop), adView, adUnitId, size);
    }

    public static void loadAdmobBanner(Activity activity, AdView adView, String adUnitId) {
        loadAdmobBanner(activity.findViewById(R.id.bannerLayoutFullscreen), adView, adUnitId, AdSize.BANNER);
    }

    private static void loadAdmobBanner(final ViewGroup container, AdView adView, String adUnitId, AdSize size) {
        // With no such container in this layout, the ad is neither attached nor requested.
        if (!place(container, adView)) {
            return;
        }
        // Unit id and size are set before loadAd, since an AdMob AdView needs both before its
        // first request.
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        adView.setAdListener(new AdListener() {
            // place leaves the container's visibility as the layout set it; only these callbacks
            // change it.
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    // MoPub

    public static void loadMopubBanner(Context context, View rootView, MoPubView moPubView, String adUnitId) {
        loadMopubBanner(rootView.findViewById(R.id.bannerLayoutRectangle), moPubView, adUnitId);
    }

    public static void loadMopubBanner(Activity activity, MoPubView moPubView, String adUnitId, boolean bottom) {
        loadMopubBanner(activity.findViewById(bottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop), moPubView, adUnitId);
    }

    public static void loadMopubBanner(Activity activity, MoPubView moPubView, String adUnitId) {
        loadMopubBanner(activity.findViewById(R.id.bannerLayoutFullscreen), moPubView, adUnitId);
    }

    private static void loadMopubBanner(final ViewGroup container, MoPubView moPubView, String adUnitId) {
        if (!place(container, moPubView)) {
            return;
        }
        // No size is set here, unlike the AdMob path.
        moPubView.setAdUnitId(adUnitId);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        moPubView.loadAd();
    }

    // Facebook

    public static void loadFacebookBanner(Context context, View rootView, com.facebook.ads.AdView adView) {
        loadFacebookBanner(rootView.findViewById(R.id.bannerLayoutRectangle), adView);
    }

    public static void loadFacebookBanner(Activity activity, com.facebook.ads.AdView adView, boolean bottom) {
        loadFacebookBanner(activity.findViewById(bottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop), adView);
    }

    public static void loadFacebookBanner(Activity activity, com.facebook.ads.AdView adView) {
        loadFacebookBanner(activity.findViewById(R.id.bannerLayoutFullscreen), adView);
    }

    private static void loadFacebookBanner(final ViewGroup container, com.facebook.ads.AdView adView) {
        if (!place(container, adView)) {
            return;
        }
        // The Facebook SDK takes its listener through the load config at load time.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
            }
        }).build());
    }

    /** Empties the container and puts the banner in; false when the layout has no container. */
    private static boolean place(ViewGroup container, View banner) {
        if (container == null) {
            return false;
        }
        // Any earlier banner in the container is dropped, so the container holds one ad at most.
        container.removeAllViews();
        // A view can have only one parent, so a banner reused from another container is detached
        // first; addView would throw otherwise.
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.addView(banner);
        return true;
    }

    // Interstitials

    public static void loadMopubInterstitial(final Activity activity, MoPubInterstitial interstitial) {
        // The listener is set before load so that early events are caught; all four MoPub events
        // map to the shared callbacks.
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                AdLoader.onInterstitialLoaded(activity);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
                AdLoader.onInterstitialFailed(activity);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial ad) {
                AdLoader.onInterstitialShown(activity);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad) {
                AdLoader.onInterstitialDismissed(activity);
            }
        });
        interstitial.load();
    }

    public static void loadFacebookInterstitial(final Activity activity, InterstitialAd interstitial) {
        // Facebook's displayed and error events map to the same shared callbacks as MoPub's shown
        // and failed.
        interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLoader.onInterstitialShown(activity);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLoader.onInterstitialDismissed(activity);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AdLoader.onInterstitialFailed(activity);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLoader.onInterstitialLoaded(activity);
            }
        }).build());
    }

    public static void onInterstitialLoaded(Activity activity) {
        // Loading and failing only log; showing the ad is left to the caller.
        Log.i(TAG, "interstitial loaded");
    }

    public static void onInterstitialFailed(Activity activity) {
        Log.i(TAG, "interstitial failed to load");
    }

    public static void onInterstitialShown(Activity activity) {
        // A new random UUID each time makes the stored value always differ, so a shared-preference
        // change listener fires even for repeated events.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("on_interstitial_ad_opened", UUID.randomUUID().toString()).apply();
    }

    public static void onInterstitialDismissed(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("on_interstitial_ad_closed", UUID.randomUUID().toString()).apply();
    }

    /** An interstitial that cannot show counts as closed, so what waited for it goes on. */
    public static void onInterstitialFailedToShow(Activity activity) {
        onInterstitialDismissed(activity);
    }
}
