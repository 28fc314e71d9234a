/*
 * Hosts the video module's search. The activity hides the toolbar's up button and, on first
 * creation only, puts a SearchVideoFragment into content_frame. That fragment handles the query
 * and the results.
 */
package com.soldenix.app.ui.activities.modules.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import app.config.AppUtils;
import app.relatedposts.SearchVideoFragment;
import base.PostListBase;

/**
 * The video module's search screen: the search field in the toolbar, the results in
 * content_frame.
 */
public class VideoPostListSearchActivity extends PostListBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        if (supportActionBar != null) {
            // The search field takes the toolbar; collapsing it leaves the screen.
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Only on first creation, so a recreated activity keeps its restored fragment and search.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // A fresh fragment is created only here; after a recreation the one the manager
            // restored is kept.
            Fragment fragment = new SearchVideoFragment();
            transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            // Added with no tag, so content_frame is the only way to reach it.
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
