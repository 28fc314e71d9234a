/*
 * Hosts a MubSavedFragment in content_frame under an action bar titled with favorite and subtitled
 * with title_mub. getLayoutResId returns the activity_video_post_search layout shared with the
 * recent and search list screens.
 */
package com.soldenix.app.ui.activities.modules.mub;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.PostListBase;

import com.soldenix.R;

import app.config.AppUtils;

import app.mub.ui.MubSavedFragment;

public class MubPostListSavedActivity extends PostListBase {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that views inflated afterwards use it.
    AppUtils.applyTheme(MubPostListSavedActivity.this,false);
    super.onCreate(savedInstanceState);

    // set actionbar
    if (supportActionBar != null) {
      // Titles are set only when the action bar is present, because the field can be null.
      supportActionBar.setTitle(R.string.favorite);
      supportActionBar.setSubtitle(R.string.title_mub);
    }

    // show list fragment
    if (savedInstanceState == null) {
      // Only on a fresh start, because after recreation the FragmentManager restores the fragment
      // itself. A second replace would swap in a new instance and lose the restored one. The
      // fragment is added without a tag.
      FragmentManager manager = getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      Fragment fragment = new MubSavedFragment();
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
