/*
 * Base activity for the entry screens. onCreate themes the screen, sets the shared layout and
 * toolbar, asks the subclass for its fragment on a first start only, registers the subclass's
 * listener and starts loading an interstitial. Subclasses supply the listener and the fragment,
 * and decide in onBackPressed when to show the ad, using resumeAfterInterstitial as a once-only
 * guard. onDestroy unregisters the same listener and destroys the facebook and mopub
 * interstitials.
 */
package com.soldenix.app.ui.activities.feed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.mopub.mobileads.MoPubInterstitial;
import com.soldenix.R;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import base.PrefsBaseActivity;

/**
 * What the two feed entry screens share: the toolbar layout, the prefs listener while the screen
 * lives, and the entry-detail interstitial that leaving the screen shows first when one is loaded.
 */
public abstract class EntryDetailBaseActivity extends PrefsBaseActivity {

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public MoPubInterstitial mopubInterstitial;
    /**
     * False until a back press shows the interstitial; the subclasses then set it to true, so the
     * next back press leaves the screen.
     */
    public boolean resumeAfterInterstitial;

    /**
     * The screen's own prefs listener.
     */
    public abstract SharedPreferences.OnSharedPreferenceChangeListener getPrefsListener();

    /**
     * Adds the screen's entry fragment (first start only).
     */
    public abstract void addEntryFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate, ahead of any view being inflated.
        AppUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_entry_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // After recreation the fragment manager already holds the restored fragment, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            addEntryFragment();
        }

        // getPrefsListener must return the same instance each time, since onDestroy unregisters
        // whatever object it returns.
        AppPrefs.registerPreferenceListener(this, getPrefsListener());
        loadInterstitialAd();
    }

    /**
     * Loads the interstitial of the network that AppConfig names for the entry detail.
     */
    public void loadInterstitialAd() {
        if (AppPrefs.hasSubscription(this)) {
            return;
        }
        // Any value other than the three names loads nothing, and all three interstitial fields
        // stay null.
        switch (AppConfig.getDefaultInterstitialAdsEntryDetail()) {
            case "admob":
                String admobId = RemoteConfig.getInstance().getString("admob_interstitial_id_entry_detail");
                // Only the admob path falls back to a fixed id when the remote one is blank after
                // trimming; the other two pass the remote value as it is.
                InterstitialAd.load(this, TextUtils.isEmpty(admobId.trim()) ? "ca-app-pub-3940256099942544/1033173712" : admobId,
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The ad is stored only once it has loaded, so a null field means
                                // none is ready; a failed load leaves the field null.
                                admobInterstitial = interstitialAd;
                            }
                        });
                break;
            case "facebook":
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this,
                        RemoteConfig.getInstance().getString("facebook_interstitial_id_entry_detail"));
                AdLoader.loadFacebookInterstitial(this, facebookInterstitial);
                break;
            case "mopub":
                mopubInterstitial = new MoPubInterstitial(this,
                        RemoteConfig.getInstance().getString("mopub_interstitial_id_entry_detail"));
                AdLoader.loadMopubInterstitial(this, mopubInterstitial);
                break;
            default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feed_entry_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        AppPrefs.unregisterPreferenceListener(this, getPrefsListener());
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
        super.onDestroy();
    }
}
