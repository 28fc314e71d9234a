/*
 * Shows one post in a detail screen built on YoutubePostBaseActivity, filling content_frame with a
 * RelatedPostsFragment made from postBundle. The banner comes from
 * getDefaultBannerAdsPostDetailYt, a different setting from the one the other detail screens read.
 * When a post arrives through onPostOpen, this activity stays open: it swaps postBundle, reads the
 * new video and post URLs, reloads the video, rebuilds the fragment, then loads and tracks the
 * post. Reloads and the two handled activity results reload the video and rebuild the fragment.
 */
package com.soldenix.app.ui.activities.modules.muv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.YoutubePostBaseActivity;

import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;

import app.muv.RelatedPostsFragment;

import app.prefs.PreferenceChangeListener;

public class MuvPostDetailYoutubeActivity extends YoutubePostBaseActivity implements RelatedPostsFragment.PostOpenListener {

  public final static int NONE = 0;

  /**
   * A final field, so onDestroy unregisters the same instance that onCreate registered.
   */
  public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(MuvPostDetailYoutubeActivity.this);

  // show iframe fragment
  public final void showIframeFragment() {
    // The fragment placed here is a RelatedPostsFragment, and this activity listens to it through
    // onPostOpen. Each call replaces the existing instance with a new one built from the current
    // postBundle.
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Bundle bundle = postBundle;
    Fragment fragment = new RelatedPostsFragment();
    fragment.setArguments(bundle);
    transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
    transaction.replace(R.id.content_frame, fragment, "youtube_muv_iframe_fragment");
    transaction.commit();
  }

  public final void setupAds() {
    // Subscribers get no banner; other users get one only when the configured type is one of the
    // three listed.
    if (!AppPrefs.hasSubscription(MuvPostDetailYoutubeActivity.this)) {
      String adType = AppConfig.getDefaultBannerAdsPostDetailYt();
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
    return R.layout.activity_youtube_player;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppUtils.applyTheme(MuvPostDetailYoutubeActivity.this);
    super.onCreate(savedInstanceState);

    AppPrefs.registerPreferenceListener(MuvPostDetailYoutubeActivity.this, prefsListener);

    // Runs only on a fresh start, because after recreation the FragmentManager restores the
    // fragment from saved state. setupAds runs every time.
    if (savedInstanceState == null) {
      showIframeFragment();
      loadMuvPostData(postBundle);
      trackScreen("MuvPostDetailYoutubeActivity");
    }

    setupAds();
  }

  @Override
  public void onReload() {
    // The video is reloaded before the fragment is rebuilt, and the loading view is hidden last.
    loadPostVideo();
    showIframeFragment();
    hideLoadingView();
  }

  @Override
  public void onPostOpen(Bundle bundle) {
    // postBundle is replaced first because every later step reads it. Bundle.getString returns
    // null for a missing key, so a bundle without videoUrl or b_url leaves videoUrl or bUrl null.
    postBundle = bundle;

    // video url
    videoUrl = postBundle.getString("videoUrl");
    // content
    postBundle.getString("content");
    // post url
    bUrl = postBundle.getString("b_url");

    // release player
    loadPostVideo();

    // reload iframe fragment
    showIframeFragment();

    // Runs after the video and the fragment have been refreshed, and counts a new screen view for
    // each post opened this way, just as a fresh start does.
    loadMuvPostData(postBundle);
    trackScreen("MuvPostDetailYoutubeActivity");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Either of these two request codes reloads the video and rebuilds the fragment; other results
    // go only to the base class.
    if (requestCode == 1500 || requestCode == 1000) {
      loadPostVideo();
      showIframeFragment();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the listener added in onCreate so that preference changes stop reaching a destroyed
    // activity.
    AppPrefs.unregisterPreferenceListener(MuvPostDetailYoutubeActivity.this, prefsListener);
  }
}
