/*
 * YouTube post detail screen on YoutubePostBaseActivity that pairs the player with a
 * PostListFragment given the current postBundle. onCreate registers a preference listener, kept in
 * a field so onDestroy can remove it, and adds the fragment and tracks the screen on first
 * creation only. It then shows a banner chosen by AppConfig.getDefaultBannerAdsPostDetailYt, a
 * different setting from the one the other detail screens read, unless the user is subscribed.
 * onPostOpen, onReload and request codes 1500 and 1000 all call loadPostVideo and then rebuild the
 * fragment, so the list receives the bundle that is current at that moment.
 */
package com.soldenix.app.ui.activities.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import base.YoutubePostBaseActivity;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.posts.PostListFragment;
import app.prefs.PreferenceChangeListener;

public class PostDetailYoutubeActivity extends YoutubePostBaseActivity
        implements PostListFragment.PostListOpenListener {
    public static final int DEFAULT_FLAG;
    /**
     * Kept in a field so the same instance registered in onCreate is unregistered in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(
            PostDetailYoutubeActivity.this
    );

    static {
        DEFAULT_FLAG = 0;
    }

    /***
     * Method to show youtube fragment
     */
    public final void showYoutubeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A PostListFragment under its own tag replaces whatever content_frame held, with
        // postBundle as its arguments.
        Fragment fragment = new PostListFragment();
        fragment.setArguments(postBundle);
        ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
        ft.replace(R.id.content_frame, fragment, "youtube_wp_post_iframe_fragment");
        ft.commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_youtube_player;
    }
    @Override
    public void onPostOpen(Bundle bundle) {
        // get the post bundle
        postBundle = bundle;

        // get video url
        videoUrl = bundle.getString("videoUrl");

        // get video description
        postBundle.getString("content");

        bUrl = postBundle.getString("b_url");

        // show loading view
        loadPostVideo();

        // show the youtube fragment
        showYoutubeFragment();

        // log analytics
        trackScreen("PostDetailYoutubeActivity");
    }

    /***
     * Method to show ad if needed
     */
    public final void showAdIfNeeded() {
        if (!AppPrefs.hasSubscription(PostDetailYoutubeActivity.this)) {
            // Subscribers get no banner; a configured network name other than the three listed
            // loads nothing.
            switch (AppConfig.getDefaultBannerAdsPostDetailYt()) {
                case "admob":
                    loadAdmobBanner();
                    break;
                case "mopub":
                    loadMopubBanner();
                    break;
                case "facebook":
                    loadFacebookBanner();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes only reach the superclass; these two reload the video
        // and rebuild the fragment.
        if (requestCode == 1500 ||
                requestCode == 1000) {
            loadPostVideo();
            showYoutubeFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.configureActivity(PostDetailYoutubeActivity.this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(PostDetailYoutubeActivity.this, prefsListener);

        // show fragment
        if (savedInstanceState == null) {
            showYoutubeFragment();
            trackScreen("PostDetailYoutubeActivity");
        }
        showAdIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(PostDetailYoutubeActivity.this, prefsListener);
    }

    @Override
    public void onReload() {
        loadPostVideo();
        showYoutubeFragment();
        // Unlike onPostOpen, a reload ends by hiding the loading view and does not track the
        // screen.
        hideLoadingView();
    }

}
