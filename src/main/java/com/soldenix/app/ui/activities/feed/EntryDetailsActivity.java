package com.soldenix.app.ui.activities.feed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.mopub.mobileads.MoPubInterstitial;
import com.soldenix.R;

import java.util.ArrayList;
import java.util.List;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.GridFragment;
import app.prefs.PrefChangeListener;
import base.PrefsBaseActivity;

/**
 * Shows the entries of a list in a pager (GridFragment), starting at the tapped one. Leaving it
 * shows the entry-detail interstitial first when one is loaded; the screen then closes once the
 * ad does.
 */
public class EntryDetailsActivity extends PrefsBaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public MoPubInterstitial mopubInterstitial;
    public boolean resumeAfterInterstitial;

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(EntryDetailsActivity.this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_entry_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, GridFragment.newInstance(getIntent().getBundleExtra("i_bundle")),
                            "frag_entry_pager")
                    .commit();
        }

        AppPrefs.registerPreferenceListener(this, prefsListener);
        loadInterstitialAd();
    }

    /**
     * Loads the interstitial of the network that AppConfig names for the entry detail.
     */
    public void loadInterstitialAd() {
        if (AppPrefs.hasSubscription(this)) {
            return;
        }
        switch (AppConfig.getDefaultInterstitialAdsEntryDetail()) {
            case "admob":
                String admobId = RemoteConfig.getInstance().getString("admob_interstitial_id_entry_detail");
                InterstitialAd.load(this, TextUtils.isEmpty(admobId.trim()) ? "ca-app-pub-3940256099942544/1033173712" : admobId,
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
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

    /**
     * The entry pages now in the pager.
     */
    public List<EntryDetailFragment> getEntryFragments() {
        List<EntryDetailFragment> fragments = new ArrayList<>();
        Fragment pager = getSupportFragmentManager().findFragmentByTag("frag_entry_pager");
        if (pager != null && pager.isAdded()) {
            for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
                if (fragment instanceof EntryDetailFragment && fragment.isAdded()) {
                    fragments.add((EntryDetailFragment) fragment);
                }
            }
        }
        return fragments;
    }

    /**
     * Removes the banners of the entry pages (while banners are hidden).
     */
    public void destroyAds() {
        for (EntryDetailFragment fragment : getEntryFragments()) {
            fragment.releaseAds();
        }
    }

    /**
     * Loads the banners of the entry pages again.
     */
    public void loadBannerAds() {
        for (EntryDetailFragment fragment : getEntryFragments()) {
            fragment.loadBannerAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feed_entry_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        List<EntryDetailFragment> fragments = getEntryFragments();
        if (!resumeAfterInterstitial && !fragments.isEmpty() && fragments.get(0).isInterstitialReady(this)) {
            resumeAfterInterstitial = true;
            fragments.get(0).showInterstitialAd(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        AppPrefs.unregisterPreferenceListener(this, prefsListener);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
        super.onDestroy();
    }
}
