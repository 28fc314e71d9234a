/*
 * Shows a web or iframe video post in the web-player base, with the shared detail fragment below
 * it. onCreate themes the screen and registers prefsListener. On first creation it also adds the
 * fragment, saves the post as recent and tracks the screen, and it sets up banners every time. A
 * reload, and a return with either request code, both refresh the web content and rebuild the
 * fragment; onReload also refreshes the related posts.
 */
package com.soldenix.app.ui.activities.modules.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import app.relatedposts.RelatedPostsAdsFragment;
import base.ExoPostBaseActivity;
import base.WebPostBaseActivity;

/**
 * Web player screen of a video module post (a web or iframe video), with its related posts below.
 * A YouTube video of the related list opens in the YouTube screen, which replaces this one.
 */
public class VideoPostDetailWebActivity extends WebPostBaseActivity
        implements RelatedPostsAdsFragment.PostOpenListener {

    /**
     * Kept in a field so the instance removed in onDestroy is the one registered in onCreate.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /** Shows the post's details and related posts in content_frame, built from postBundle. */
    public final void showDetailFragment() {
        // Same fragment, tag and animations as the Exo screen, so the three player screens build
        // their detail area alike.
        VideoPostDetailExoActivity.showDetailFragment(this, postBundle);
    }

    public final void setupAds() {
        // Subscribers see no banner, and an unrecognised ad type loads none.
        if (!AppPrefs.hasSubscription(this)) {
            // The Exo base's static loadBanner chooses among this screen's three loaders by the
            // post-detail banner setting.
            ExoPostBaseActivity.loadBanner(AppConfig.getDefaultBannerAdsPostDetail(), this::loadAdmobBanner,
                    this::loadMopubBanner, this::loadFacebookBanner);
        }
    }

    /** While banners are hidden for a while (is_temporary_hide_banner). */
    public final void destroyAds() {
        hideBanners();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that views inflated there use the theme.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(this, prefsListener);

        // First creation only. A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showDetailFragment();
            ExoPostBaseActivity.saveRecentPost(this, postBundle);
            trackScreen("VideoPostDetailWebActivity");
        }
        // Runs on every creation, including after a recreation.
        setupAds();
    }

    @Override
    public void onReload() {
        // Refreshes the content first, then puts in a fresh detail fragment, then loads the
        // related posts again.
        refreshContent();
        showDetailFragment();
        refreshRelated();
    }

    @Override
    public void openVideoWeb(Bundle bundle) {
        Intent intent = new Intent(this, VideoPostDetailYoutubeActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishes after starting the YouTube screen, so going back does not return to this one.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the Exo screen, reloadNeeded is left alone here; the web content is refreshed and
        // the fragment rebuilt.
        if (requestCode == 1500 || requestCode == 1000) {
            refreshContent();
            showDetailFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(this, prefsListener);
    }
}
