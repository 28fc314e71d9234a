/*
 * Shows one post in a detail screen built on ExoPostBaseActivity, filling content_frame with a
 * MubArticleFragment made from postBundle, starting data loading, preloading and analytics, and
 * choosing a banner ad from configuration. openPost reuses this same activity for another post: it
 * clears the previous post's fields, rebuilds views, header, player and related list, then repeats
 * the load, tracking, fragment and preload steps. A preferences listener is registered in onCreate
 * and removed in onDestroy. Preloads and favorite toggles are queued on taskRunner's executor and
 * are skipped while taskRunner is null.
 */
package com.soldenix.app.ui.activities.modules.mub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.ExoPostBaseActivity;

import clicks.MubRetryClickListener;

import com.soldenix.R;
import com.soldenix.app.tasks.FavoriteTask;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.mub.ui.MubArticleFragment;

import app.prefs.PrefChangeListener;

import app.task.TaskRunnable;

public class MubPostDetailExoActivity extends ExoPostBaseActivity
    implements MubArticleFragment.ContentListener {

  public final static int NONE = 0;

  /** Shows and toggles whether the post is saved; its icon is set when the post loads. */
  public ImageView favoriteButton;

  /**
   * Kept in a final field so the same instance goes to registerPreferenceListener in onCreate and
   * to unregisterPreferenceListener in onDestroy; SharedPreferences removes listeners by instance,
   * so a new listener there would leave this one attached.
   */
  public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(MubPostDetailExoActivity.this);

  // show post detail fragment
  public final void showDetailFragment() {
    // Builds a new MubArticleFragment on each call, with postBundle as its arguments, so it shows
    // whichever post the activity holds now. replace drops any fragment already in content_frame,
    // and the tag lets that fragment be found by name. commit only schedules the change, so the
    // fragment is not yet attached when this method returns.
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Bundle bundle = postBundle;
    Fragment fragment = new MubArticleFragment();
    fragment.setArguments(bundle);
    transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
    transaction.replace(R.id.content_frame, fragment, "post_mub_detail_fragment");
    transaction.commit();
  }

  public final void preloadContent(Bundle bundle) {
    // Queues a TaskRunnable for the given bundle on taskRunner's executor; when taskRunner is null
    // the call does nothing and no preload happens.
    if (taskRunner != null) taskRunner.executor.execute(new TaskRunnable(MubPostDetailExoActivity.this, bundle));
  }

  public final void setupAds() {
    // Subscribers get no banner. Otherwise the configured ad type selects one of three loaders,
    // and any value other than those three loads no banner.
    if (!AppPrefs.hasSubscription(MubPostDetailExoActivity.this)) {
      String adType = AppConfig.getDefaultBannerAdsPostDetail();
      switch (adType) {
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
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate because an Android theme affects only views inflated
    // after it is applied.
    AppUtils.applyTheme(MubPostDetailExoActivity.this);
    super.onCreate(savedInstanceState);

    AppPrefs.registerPreferenceListener(MubPostDetailExoActivity.this, prefsListener);

    // Only on a fresh start. After recreation the FragmentManager restores the existing fragment
    // from saved state, so replacing it here would build a second one, load the data again and
    // count a second screen view. The preload below is outside this check and runs on every
    // creation.
    if (savedInstanceState == null) {
      showDetailFragment();
      loadMubPostData(postBundle);
      trackScreen("MubPostDetailExoActivity");
    }

    // preload content
    preloadContent(postBundle);

    // findViewById returns null until a content view containing favoriteButton is set, so this
    // lookup stays after super.onCreate.
    favoriteButton = findViewById(R.id.favoriteButton);
    favoriteButton.setVisibility(View.VISIBLE);
    // Each click queues a FavoriteTask with true and a callback that re-runs preloadContent. The
    // lambda reads the postBundle field when it runs, so after openPost has swapped posts a click
    // acts on the new post. Clicks made while taskRunner is null are ignored.
    favoriteButton.setOnClickListener(v -> {
      if (taskRunner != null) taskRunner.executor.execute(new FavoriteTask(MubPostDetailExoActivity.this, postBundle, true,
          () -> preloadContent(postBundle)));
    });

    // set default click action
    retryButton.setOnClickListener(new MubRetryClickListener(MubPostDetailExoActivity.this));

    // This runs outside the fresh-start check, so the banner is set up again after recreation even
    // though the fragment steps were skipped.
    setupAds();
  }

  @Override
  public void openPost(Bundle bundle) {
    // resetState runs before postBundle is replaced. The new bundle must be stored before anything
    // reads it, because parsePostId, loadMubPostData, showDetailFragment and preloadContent all
    // use the field.
    resetState();

    // set post bundle
    postBundle = bundle;

    // Clears the previous post's text and lists so none of their values remain while the new post
    // loads. Collections.emptyList is immutable, so later code must assign new lists to tags and
    // labels rather than add to these.
    title = "";
    description = "";
    dateText = "";
    category = "";
    tags = Collections.emptyList();
    labels = Collections.emptyList();

    // Hides the previous post's content area while the new post is set up.
    contentView.setVisibility(View.GONE);

    // premium
    AppPrefs.setHasPremium(MubPostDetailExoActivity.this, false);

    // Fresh mutable lists, so media and playlist entries from the previous post do not carry over
    // to the new one.
    mediaList = new ArrayList<>();
    playlist = new ArrayList<>();

    // get post id
    postId = parsePostId(postBundle);

    // refresh content
    refreshContent();

    // Views, header, player and related list are rebuilt in this order after postId and
    // refreshContent. Loading, tracking, the fragment swap and preloading then follow, the same
    // steps onCreate runs on a fresh start.
    setupViews();

    setupHeader();

    setupPlayer();

    setupRelated();

    loadMubPostData(postBundle);

    // track screen analytics
    trackScreen("MubPostDetailExoActivity");

    // show post detail fragment
    showDetailFragment();

    // preload content
    preloadContent(postBundle);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For either of these two request codes, reloadNeeded is cleared and the detail fragment is
    // rebuilt from postBundle; other results go only to the base class.
    if (requestCode == 1500 || requestCode == 1000) {
      reloadNeeded = false;
      showDetailFragment();
    }
  }

  @Override
  public void onReload() {
    // The refreshing state is turned on first, so it is already showing when the fragment is
    // rebuilt and reloadData starts.
    setRefreshing(true);
    showDetailFragment();
    reloadData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the listener registered in onCreate, so preference changes no longer reach this
    // activity once it is destroyed.
    AppPrefs.unregisterPreferenceListener(MubPostDetailExoActivity.this, prefsListener);
  }
}
