/*
 * Shows one post in a detail screen built on WebPostBaseActivity, placing a MubArticleFragment
 * made from postBundle in content_frame and choosing a banner ad from configuration. Unlike the
 * Exo screen, it does not reuse itself for another post: openPost passes the bundle to
 * MubPostDetailExoActivity and closes this screen. Reloads and the two handled activity results
 * refresh content and rebuild the fragment. A preferences listener stays registered from onCreate
 * until onDestroy.
 */
package com.soldenix.app.ui.activities.modules.mub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.WebPostBaseActivity;

import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;

import app.mub.ui.MubArticleFragment;

import app.prefs.PrefChangeListener;

public class MubPostDetailWebActivity extends WebPostBaseActivity implements MubArticleFragment.ContentListener {

  public final static int NONE = 0;

  /**
   * A final field, so the instance unregistered in onDestroy is the same one registered in
   * onCreate.
   */
  public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(MubPostDetailWebActivity.this);

  // show post detail fragment
  public final void showDetailFragment() {
    // Builds a new MubArticleFragment from the current postBundle on each call. Its tag is
    // mub_post_detail_fragment, which differs from the Exo screen's post_mub_detail_fragment, so
    // any lookup by tag must use the name that matches the activity.
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Bundle bundle = postBundle;
    Fragment fragment = new MubArticleFragment();
    fragment.setArguments(bundle);
    transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
    transaction.replace(R.id.content_frame, fragment, "mub_post_detail_fragment");
    transaction.commit();
  }

  public final void setupAds() {
    // Subscribers get no banner; otherwise only the three listed ad types load one, and any other
    // configured value loads nothing.
    if (!AppPrefs.hasSubscription(MubPostDetailWebActivity.this)) {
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
    return R.layout.activity_web_player;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppUtils.applyTheme(MubPostDetailWebActivity.this);
    super.onCreate(savedInstanceState);

    AppPrefs.registerPreferenceListener(MubPostDetailWebActivity.this, prefsListener);

    // Fragment, data load and tracking run only on a fresh start, because after recreation the
    // FragmentManager restores the fragment itself. setupAds below runs every time.
    if (savedInstanceState == null) {
      showDetailFragment();
      loadMubPostData(postBundle);
      trackScreen("MubPostDetailWebActivity");
    }

    setupAds();
  }

  @Override
  public void onReload() {
    // Content is refreshed before the fragment is rebuilt, and the related posts are refreshed
    // after it.
    refreshContent();
    showDetailFragment();
    refreshRelated();
  }

  @Override
  public void openPost(Bundle bundle) {
    // Opening another post switches screens: the bundle goes under i_bundle and goHome under
    // is_go_home, both halves of the transition use the stay animation, and finish removes this
    // screen so Back does not return to it.
    Intent intent = new Intent(MubPostDetailWebActivity.this, MubPostDetailExoActivity.class);
    intent.putExtra("i_bundle", bundle);
    intent.putExtra("is_go_home", goHome);
    startActivity(intent);
    overridePendingTransition(R.anim.stay,R.anim.stay);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Either of these two request codes refreshes content and rebuilds the detail fragment; other
    // results go only to the base class.
    if (requestCode == 1500 || requestCode == 1000) {
      refreshContent();
      showDetailFragment();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppPrefs.unregisterPreferenceListener(MubPostDetailWebActivity.this, prefsListener);
  }
}
