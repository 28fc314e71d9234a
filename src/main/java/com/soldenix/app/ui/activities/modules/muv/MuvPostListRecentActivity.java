/*
 * Hosts a MuvRecentFragment in content_frame under an action bar titled with recent_watched and
 * subtitled with title_muv. getLayoutResId returns the same activity_video_post_search layout that
 * the saved and search list screens return.
 */
package com.soldenix.app.ui.activities.modules.muv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.PostListBase;

import com.soldenix.R;

import app.config.AppUtils;

import app.muv.MuvRecentFragment;

public class MuvPostListRecentActivity extends PostListBase {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that it applies to views inflated afterwards.
    AppUtils.applyTheme(MuvPostListRecentActivity.this,false);
    super.onCreate(savedInstanceState);

    // set actionbar
    if (supportActionBar != null) {
      // The action bar may be null, so the title and subtitle are set only when one exists.
      supportActionBar.setTitle(R.string.recent_watched);
      supportActionBar.setSubtitle(R.string.title_muv);
    }

    // show list fragment
    if (savedInstanceState == null) {
      // Only on a fresh start. After recreation the FragmentManager restores the fragment, so
      // adding one here would stack a duplicate. The null tag means the fragment is not looked up
      // by name.
      FragmentManager manager = getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      Fragment fragment = new MuvRecentFragment();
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
