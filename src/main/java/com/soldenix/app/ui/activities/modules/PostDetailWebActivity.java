/*
 * Web-based post detail screen on WebPostBaseActivity. onCreate registers a preference listener
 * that onDestroy removes, adds a RelatedPostsFragment with postBundle as arguments and tracks the
 * screen on first creation only, and shows a banner unless the user has a subscription.
 * onActivityResult for codes 1500 and 1000 and onReload both call refreshContent before rebuilding
 * the fragment. A chosen related post does not open here: onPostOpen starts PostDetailExoActivity
 * with that bundle and finishes this activity.
 */
package com.soldenix.app.ui.activities.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import base.WebPostBaseActivity;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.posts.RelatedPostsFragment;
import app.prefs.PreferenceChangeListener;

public class PostDetailWebActivity extends WebPostBaseActivity implements RelatedPostsFragment.RelatedPostOpenListener {
    public static final int DEFAULT_FLAG;
    /**
     * Kept in a field so the same instance registered in onCreate is unregistered in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(
            PostDetailWebActivity.this
    );

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Method to show web post detail fragment
     */
    public final void showWebPostDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A RelatedPostsFragment with the current postBundle as arguments replaces whatever
        // content_frame held.
        Fragment fragment = new RelatedPostsFragment();
        fragment.setArguments(postBundle);
        ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
        ft.replace(R.id.content_frame, fragment, "wp_post_detail_fragment");
        ft.commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_player;
    }

    public final void showAdIfNeeded() {
        // Subscribers get no banner; a configured network name other than the three listed loads
        // nothing.
        if (!AppPrefs.hasSubscription(this)) {
            switch (AppConfig.getDefaultBannerAdsPostDetail()) {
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
        // Results with other request codes only reach the superclass; these two refresh content
        // before rebuilding the fragment.
        if (requestCode == 1500 ||
                requestCode == 1000) {
            refreshContent();
            showWebPostDetailFragment();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.configureActivity(PostDetailWebActivity.this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(PostDetailWebActivity.this, prefsListener);

        // show post detail fragment
        if (savedInstanceState == null) {
            showWebPostDetailFragment();
            trackScreen("PostDetailWebActivity");
        }
        showAdIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(PostDetailWebActivity.this, prefsListener);
    }

    @Override
    public void onReload() {
        // Content is refreshed first, then the fragment is rebuilt, then related posts are
        // refreshed.
        refreshContent();
        showWebPostDetailFragment();
        refreshRelated();
    }

    @Override
    public void onPostOpen(Bundle bundle) {
        // open the selected post in the player activity
        Intent intent = new Intent(PostDetailWebActivity.this, PostDetailExoActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        startActivity(intent);
        // Uses R.anim.stay for both the enter and exit animations; finish then removes this
        // screen, so back does not return to it.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }

}
