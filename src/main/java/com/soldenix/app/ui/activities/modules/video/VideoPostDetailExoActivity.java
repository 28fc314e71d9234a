/*
 * Shows one video post in the Exo base's player, with its related posts in content_frame and a
 * favourite button. onCreate applies the theme, registers prefsListener, wires the button and asks
 * for the post's saved state. On first creation only, it also adds the detail fragment, records
 * the post as recent and tracks the screen, while banners load on every creation. The static
 * showDetailFragment is shared with the web and YouTube screens, so all three rebuild the same
 * fragment under the same tag. onDestroy removes the listener that onCreate added.
 */
package com.soldenix.app.ui.activities.modules.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.dispatch.AppTask;
import app.prefs.PreferenceChangeListener;
import app.relatedposts.RelatedPostsAdsFragment;
import app.task.TaskRunnable;
import base.ExoPostBaseActivity;

/**
 * Player screen of a video module post, with its related posts below. The favourite button shows
 * whether the post is saved and toggles it. A related post opens in a new screen that replaces
 * this one.
 */
public class VideoPostDetailExoActivity extends ExoPostBaseActivity
        implements RelatedPostsAdsFragment.PostOpenListener {

    /**
     * Kept in a field so the instance removed in onDestroy is the same one registered in onCreate.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    /**
     * Made visible in onCreate; each click runs a TaskRunnable for favoritePostBundle on
     * taskRunner's executor.
     */
    public ImageView favoriteButton;
    /** The post whose saved state the favourite button shows and toggles. */
    public Bundle favoritePostBundle;

    /** Shows the post's details and related posts in content_frame, built from postBundle. */
    public final void showDetailFragment() {
        showDetailFragment(this, postBundle);
    }

    /** The detail fragment of the video player screens (this one and its web and YouTube twins). */
    public static void showDetailFragment(AppCompatActivity activity, Bundle postBundle) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = new RelatedPostsAdsFragment();
        fragment.setArguments(postBundle);
        transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
        // replace removes whatever content_frame holds, so a second call (reload, activity result)
        // swaps in a fresh fragment for the current postBundle instead of stacking another one.
        transaction.replace(R.id.content_frame, fragment, "video_post_detail_fragment");
        // commit is asynchronous, so the new fragment shows once the current main-thread work has
        // finished.
        transaction.commit();
    }

    public final void setupAds() {
        // Subscribers get no banner, and an ad type other than the three listed loads none.
        if (!AppPrefs.hasSubscription(this)) {
            loadBanner(AppConfig.getDefaultBannerAdsPostDetail(), this::loadAdmobBanner, this::loadMopubBanner,
                    this::loadFacebookBanner);
        }
    }

    /**
     * After a toggle (TaskRunnable kind 11): the saved list is built again when it next opens, and
     * the button shows the post's new state (AppTask kind 14).
     */
    public final void updateSaveState(Bundle bundle) {
        AppPrefs.setSavedVideoRefreshed(this, false);
        taskRunner.executor.execute(new AppTask(this, bundle));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_post_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated there pick it up.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppPrefs.registerPreferenceListener(this, prefsListener);

        // The button works on this Bundle, the same object as postBundle at creation.
        favoritePostBundle = postBundle;
        favoriteButton = findViewById(R.id.favoriteButton);
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setOnClickListener(v -> taskRunner.executor.execute(new TaskRunnable(this, favoritePostBundle)));
        // Asks for the saved state at once, so the button shows it before any click;
        // updateSaveState runs the same kind of task again after a toggle.
        taskRunner.executor.execute(new AppTask(this, favoritePostBundle));

        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            showDetailFragment();
            saveRecentPost(this, postBundle);
            trackScreen("VideoPostDetailExoActivity");
        }
        // Outside the first-creation check, so banners load again after a recreation as well.
        setupAds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code clears reloadNeeded and rebuilds the detail fragment.
        if (requestCode == 1500 || requestCode == 1000) {
            reloadNeeded = false;
            showDetailFragment();
        }
    }

    @Override
    public void onReload() {
        // Shows the refresh indicator, rebuilds the detail fragment for the same postBundle, then
        // reloads the post's data.
        setRefreshing(true);
        showDetailFragment();
        reloadData();
    }

    /** A YouTube video of the related list plays in the YouTube screen, which replaces this one. */
    @Override
    public void openVideoWeb(Bundle bundle) {
        Intent intent = new Intent(this, VideoPostDetailYoutubeActivity.class);
        intent.putExtra("i_bundle", bundle);
        // goHome is passed on under is_go_home, so the screen that replaces this one receives this
        // screen's value.
        intent.putExtra("is_go_home", goHome);
        startActivity(intent);
        // Both animations are stay and finish follows, so the YouTube screen takes this screen's
        // place instead of stacking on top of it.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(this, prefsListener);
    }
}
