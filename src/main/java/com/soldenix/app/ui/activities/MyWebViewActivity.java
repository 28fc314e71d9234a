/*
 * Hosts a WebView for a single URL, plus the bottom and fullscreen banner slots it owns. onCreate
 * configures the view, loads the url extra, registers the PrefChangeListener and loads the bottom
 * banner unless banners are temporarily hidden. That listener and AdLoader then drive the public
 * banner and interstitial methods here. onDestroy releases both banners and the WebView before it
 * unregisters the listener.
 */
package com.soldenix.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.mopub.mobileads.MoPubView;
import com.soldenix.R;

import app.config.AdLoader;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import base.PrefsBaseActivity;

/**
 * The app's own web screen (AppUtils.openInWebView, extra "url"), with a bottom banner that a
 * fullscreen banner replaces while banners are temporarily hidden (PrefChangeListener kind 1).
 */
public class MyWebViewActivity extends PrefsBaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public String url;
    /**
     * Whether the page loads again once an interstitial that blanked it closes; otherwise the
     * screen closes with the interstitial.
     */
    public boolean resumeAfterInterstitial = true;
    // the fullscreen banner
    public com.google.android.gms.ads.AdView fullscreenAdmobBanner;
    public MoPubView fullscreenMopubBanner;
    public AdView fullscreenFacebookBanner;
    // the bottom banner
    public com.google.android.gms.ads.AdView bottomAdmobBanner;
    public MoPubView bottomMopubBanner;
    public AdView bottomFacebookBanner;

    /**
     * Held in a field, so registration in onCreate and unregistration in onDestroy use the same
     * instance.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PrefChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        // JavaScript and DOM storage are enabled for every page shown here, including pages
        // reached through links inside the first one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The spinner hides when any page finishes, linked pages included;
                // onInterstitialClosed shows it again before a reload.
                progressBar.setVisibility(View.GONE);
                // The toolbar starts with an empty title and takes the page's own title, keeping
                // the previous one when the page has none.
                if (getSupportActionBar() != null && !TextUtils.isEmpty(view.getTitle())) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }
        });
        url = getIntent().getStringExtra("url");
        // With no url extra the view stays blank, while the listener and the banner are still set
        // up.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        AppPrefs.registerPreferenceListener(this, preferenceListener);
        // While banners are temporarily hidden, no bottom banner is requested at start.
        if (!AppPrefs.isTemporaryHideBanner(this)) {
            loadBannerAds();
        }
    }

    @Override
    public void onBackPressed() {
        // Links followed inside the page go back one page at a time.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An interstitial blanked the page when it opened; the page loads again, or the screen closes.
     */
    public void onInterstitialClosed(boolean resume) {
        // Reloads the url the screen opened with, not the page last shown, so navigation inside
        // the page is lost.
        if (resume) {
            if (webView != null && !TextUtils.isEmpty(url)) {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        } else {
            finish();
        }
    }

    /**
     * The bottom banner of the network that remote config names for the web screen; none for a
     * subscriber.
     */
    public void loadBannerAds() {
        // A subscriber gets no banner, and the network key is never read.
        if (AppPrefs.hasSubscription(this)) {
            return;
        }
        RemoteConfig config = RemoteConfig.getInstance();
        // The remote value picks one of three networks; any other value, empty included, loads no
        // banner. An id that is blank after trimming falls back to the fixed id written in each
        // branch.
        switch (config.getString("default_banner_ads_webview")) {
            case "admob":
                bottomAdmobBanner = new com.google.android.gms.ads.AdView(this);
                String admobId = config.getString("admob_banner_id_webview");
                AdLoader.loadAdmobBanner(this, bottomAdmobBanner,
                        TextUtils.isEmpty(admobId.trim()) ? "ca-app-pub-3940256099942544/6300978111" : admobId, true, true);
                break;
            case "facebook":
                String facebookId = config.getString("facebook_banner_id_webview");
                bottomFacebookBanner = new AdView(this, TextUtils.isEmpty(facebookId.trim()) ? "YOUR_FACEBOOK_PLACEMENT_ID" : facebookId,
                        AppUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                AdLoader.loadFacebookBanner(this, bottomFacebookBanner, true);
                break;
            case "mopub":
                bottomMopubBanner = new MoPubView(this);
                String mopubId = config.getString("mopub_banner_id_webview");
                AdLoader.loadMopubBanner(this, bottomMopubBanner,
                        TextUtils.isEmpty(mopubId.trim()) ? "b195f8dd8ded45fe847ad89ed1d016da" : mopubId, true);
                break;
            default:
        }
    }

    /**
     * Destroys whichever bottom banner exists and nulls its field, so a repeat call or onDestroy
     * does nothing twice, then empties the container.
     */
    public void destroyBottomBanner() {
        if (bottomAdmobBanner != null) {
            bottomAdmobBanner.destroy();
            bottomAdmobBanner = null;
        }
        if (bottomFacebookBanner != null) {
            bottomFacebookBanner.destroy();
            bottomFacebookBanner = null;
        }
        if (bottomMopubBanner != null) {
            bottomMopubBanner.destroy();
            bottomMopubBanner = null;
        }
        RelativeLayout layout = findViewById(R.id.bannerLayoutBottom);
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    /**
     * Puts the fullscreen banner's container over the page; AdLoader shows it once it holds an ad.
     */
    public void showFullscreenBanner() {
        RelativeLayout layout = findViewById(R.id.bannerLayoutFullscreen);
        if (layout != null) {
            // Only the stacking order within the parent changes, which puts the container above
            // the WebView; visibility is left as it is, and destroyFullscreenBanner sets it to
            // GONE again.
            layout.bringToFront();
        }
    }

    public void destroyFullscreenBanner() {
        if (fullscreenAdmobBanner != null) {
            fullscreenAdmobBanner.destroy();
            fullscreenAdmobBanner = null;
        }
        if (fullscreenFacebookBanner != null) {
            fullscreenFacebookBanner.destroy();
            fullscreenFacebookBanner = null;
        }
        if (fullscreenMopubBanner != null) {
            fullscreenMopubBanner.destroy();
            fullscreenMopubBanner = null;
        }
        RelativeLayout layout = findViewById(R.id.bannerLayoutFullscreen);
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The banners and the WebView are released first, while the views still exist; the
        // listener is removed only after super.onDestroy.
        destroyBottomBanner();
        destroyFullscreenBanner();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(this, preferenceListener);
    }
}
