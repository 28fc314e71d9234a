/*
 * Lists the saved (favourite) video posts. The activity sets the toolbar title and subtitle and,
 * on first creation only, puts a SavedVideoFragment into content_frame, which loads and shows the
 * list.
 */
package com.soldenix.app.ui.activities.modules.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import app.config.AppUtils;
import app.relatedposts.SavedVideoFragment;
import base.PostListBase;

/**
 * Shows the video module's saved posts in content_frame, subtitled with title_video.
 */
public class VideoPostListSavedActivity extends PostListBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        // Skipped when there is no action bar; the fragment is added either way.
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.favorite);
            supportActionBar.setSubtitle(R.string.title_video);
        }

        // Only on first creation, so a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment fragment = new SavedVideoFragment();
            transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            // Without a tag the fragment is reached through content_frame only, and replace clears
            // whatever it held.
            transaction.replace(R.id.content_frame, fragment, null);
            transaction.commit();
        }
    }

    @Override
    public int getLayoutResId() {
        // Shares its layout with the other video lists.
        return R.layout.activity_video_post_search;
    }
}
