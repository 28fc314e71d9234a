/*
 * Video post detail screen built on ExoPostBaseActivity, whose fields such as postBundle, title
 * and mediaList it resets and refills. onCreate registers a preference listener, which onDestroy
 * releases, and places a RelatedPostsFragment with postBundle as its arguments on first creation
 * only; it then hides the loading view and may load a banner. When a related post is chosen,
 * onPostOpen clears the previous post's fields, stores the new bundle, runs the base class setup
 * steps in sequence and shows the fragment again. Request codes 1500 and 1000 and onReload also
 * rebuild the fragment.
 */
package com.soldenix.app.ui.activities.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import base.ExoPostBaseActivity;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.posts.RelatedPostsFragment;
import app.prefs.PreferenceChangeListener;

import java.util.ArrayList;
import java.util.Collections;

public class PostDetailExoActivity extends ExoPostBaseActivity
        implements RelatedPostsFragment.RelatedPostOpenListener {

    public static final int DEFAULT_FLAG;
    /**
     * One listener instance per activity, so the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(
            PostDetailExoActivity.this
    );

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Method to show post detail fragment
     */
    public final void showPostDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment created is a RelatedPostsFragment given the current postBundle, which may
        // be null, as arguments; replace discards whatever content_frame held.
        Fragment fragment = new RelatedPostsFragment();
        fragment.setArguments(postBundle);
        ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
        ft.replace(R.id.content_frame, fragment, "wp_post_detail_fragment");
        ft.commit();
    }

    public final void showAdIfNeeded() {
        // Subscribers get no banner; otherwise the configured network name picks the loader, and a
        // name other than the three listed loads nothing.
        if (!AppPrefs.hasSubscription(PostDetailExoActivity.this)) {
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
    public int getLayoutResId() {
        return R.layout.activity_video_post_detail;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes rebuild the fragment. reloadNeeded is cleared first.
        if (requestCode == 1500 ||
                requestCode == 1000) {
            reloadNeeded = false;
            showPostDetailFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.configureActivity(PostDetailExoActivity.this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(PostDetailExoActivity.this, prefsListener);

        // show post detail fragment
        if (savedInstanceState == null) {
            showPostDetailFragment();
            trackScreen("PostDetailExoActivity");
        }
        // hide loading view
        loadingView.setVisibility(View.GONE);
        showAdIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(PostDetailExoActivity.this, prefsListener);
    }

    @Override
    public void onReload() {
        // The refresh indicator is turned on before the fragment is rebuilt and the base class
        // reloads its data.
        setRefreshing(true);
        showPostDetailFragment();
        reloadData();
    }

    @Override
    public void onPostOpen(Bundle bundle) {
        // The new bundle is stored before parsePostId receives it, and the text fields and lists
        // are replaced with empty values so nothing from the previous post survives where the
        // later steps leave them unset.
        resetState();
        // get the post bundle
        postBundle = bundle;

        title = "";
        description = "";
        dateText = "";
        category = "";

        tags = Collections.emptyList();
        labels = Collections.emptyList();
        contentView.setVisibility(View.GONE);
        AppPrefs.setHasPremium(PostDetailExoActivity.this, false);

        mediaList = new ArrayList<>();
        playlist = new ArrayList<>();

        // get post id
        postId = parsePostId(postBundle);

        // read the post fields
        refreshContent();

        // show the loading view
        setupViews();

        // show the title
        setupHeader();

        // load the player
        setupPlayer();

        // load related posts
        setupRelated();

        // track analytics
        trackScreen("PostDetailExoActivity");

        // show post detail fragment
        showPostDetailFragment();
    }

}
