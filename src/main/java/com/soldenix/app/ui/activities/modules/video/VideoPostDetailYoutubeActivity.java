/*
 * Plays a YouTube video post in the YouTube base, with the shared detail fragment below it. It is
 * the one player screen that stays open when a related YouTube video is chosen. In that case
 * openVideoWeb swaps postBundle, videoUrl and bUrl, reloads the video and rebuilds the fragment.
 * The banner follows the YouTube-specific post-detail setting. As in the other two screens, the
 * fragment, the recent entry and screen tracking happen only on first creation.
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
import base.YoutubePostBaseActivity;

/**
 * YouTube player screen of a video module post, with its related posts below. A YouTube video of
 * the related list plays here in place.
 */
public class VideoPostDetailYoutubeActivity extends YoutubePostBaseActivity
        implements RelatedPostsAdsFragment.PostOpenListener {

    /**
     * Kept in a field so the instance removed in onDestroy is the one registered in onCreate.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /** Shows the post's details and related posts in content_frame, built from postBundle. */
    public final void showDetailFragment() {
        VideoPostDetailExoActivity.showDetailFragment(this, postBundle);
    }

    public final void setupAds() {
        // Uses the YouTube banner setting. Subscribers get no banner, unknown values load nothing.
        if (!AppPrefs.hasSubscription(this)) {
            ExoPostBaseActivity.loadBanner(AppConfig.getDefaultBannerAdsPostDetailYt(), this::loadAdmobBanner,
                    this::loadMopubBanner, this::loadFacebookBanner);
        }
    }

    /** While banners are hidden for a while (is_temporary_hide_banner). */
    public final void destroyAds() {
        hideBanners();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_youtube_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(this, prefsListener);

        // Skipped on recreation, where the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            showDetailFragment();
            ExoPostBaseActivity.saveRecentPost(this, postBundle);
            trackScreen("VideoPostDetailYoutubeActivity");
        }
        setupAds();
    }

    @Override
    public void onReload() {
        // Reloads the video, puts in a fresh detail fragment, then hides the loading view.
        loadPostVideo();
        showDetailFragment();
        hideLoadingView();
    }

    /** Plays the related YouTube post here, in place of the one shown. */
    @Override
    public void openVideoWeb(Bundle bundle) {
        // postBundle has to change before showDetailFragment, which builds the fragment from it;
        // otherwise the related list would still be the previous post's.
        postBundle = bundle;
        // A bundle without these keys leaves both fields null.
        videoUrl = bundle.getString("videoUrl");
        bUrl = bundle.getString("b_url");
        loadPostVideo();
        showDetailFragment();
        // Each video played in place counts as a recent post and a screen view, just as on first
        // creation.
        ExoPostBaseActivity.saveRecentPost(this, postBundle);
        trackScreen("VideoPostDetailYoutubeActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            // Either request code reloads the video as well as the fragment.
            loadPostVideo();
            showDetailFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(this, prefsListener);
    }
}
