package com.soldenix.app.ui.activities.feed;

import android.content.Context;
import android.content.Intent;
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
import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.feed.entry.EntryDetailFragment;
import app.prefs.PrefChangeListener;
import base.PrefsBaseActivity;

/**
 * Shows one feed entry alone (single layout): from the bookmarks, a link, a search result, a
 * notification. Leaving it shows the entry-detail interstitial first when one is loaded; the
 * screen then closes once the ad does.
 */
public class EntryDetailActivity extends PrefsBaseActivity {

    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public MoPubInterstitial mopubInterstitial;
    public boolean resumeAfterInterstitial;

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /**
     * Opens a stored entry alone.
     */
    public static Intent newIntent(Context context, int entryId, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("entry_id", entryId);
        bundle.putString("title", title);
        bundle.putString("b_url", url);
        Intent intent = new Intent(context, EntryDetailActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_single_layout", true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(EntryDetailActivity.this, true);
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
            EntryDetailFragment fragment = new EntryDetailFragment();
            fragment.setArguments(getIntent().getBundleExtra("i_bundle"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "frag_entry_detail")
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feed_entry_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        EntryDetailFragment fragment =
                (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        if (!resumeAfterInterstitial && fragment != null && fragment.isInterstitialReady(this)) {
            resumeAfterInterstitial = true;
            fragment.showInterstitialAd(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opened from a link or a notification ("is_go_home"): closing leads to the home screen.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("is_go_home", false) && isTaskRoot()) {
            startActivity(new Intent(this, MyMainActivity.class));
        }
        super.finish();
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
