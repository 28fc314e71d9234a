/*
 * Hosts a MuvResultsFragment in content_frame and hides the action bar's up arrow. getLayoutResId
 * returns the activity_video_post_search layout that the recent and saved list screens also
 * return.
 */
package com.soldenix.app.ui.activities.modules.muv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.PostListBase;

import com.soldenix.R;

import app.config.AppUtils;

import muv.MuvResultsFragment;

public class MuvPostListSearchActivity extends PostListBase {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that it covers views inflated afterwards.
    AppUtils.applyTheme(MuvPostListSearchActivity.this,false);
    super.onCreate(savedInstanceState);

    // set actionbar
    if (supportActionBar != null) {
      // Hides the up arrow only when an action bar exists.
      supportActionBar.setDisplayHomeAsUpEnabled(false);
    }

    // show search fragment
    if (savedInstanceState == null) {
      // Only on a fresh start. After recreation the FragmentManager brings back the existing
      // fragment, so replacing it would discard that one. The null tag means the fragment is not
      // looked up by name.
      FragmentManager manager = getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      Fragment fragment = new MuvResultsFragment();
      transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
      transaction.replace(R.id.content_frame, fragment, null);
      transaction.commit();
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_video_post_search;
  }
}
