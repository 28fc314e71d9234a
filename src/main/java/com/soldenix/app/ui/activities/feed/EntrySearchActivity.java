/*
 * Hosts the entry search screen: onCreate applies the theme, inflates the layout, installs the
 * toolbar as the action bar with an up button and no title, and places an EntrySearchFragment into
 * the content frame with fade animations. The fragment is added only on first creation, because on
 * recreation the fragment manager restores the existing one and a second replace would rebuild it.
 * onPrepareOptionsMenu hands the search menu item to AppUtils.setupSearchView each time the menu
 * is prepared.
 */
package com.soldenix.app.ui.activities.feed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldenix.R;

import app.config.AppUtils;
import app.feed.entry.EntrySearchFragment;
import base.PrefsBaseActivity;

/**
 * Activity hosting the entry search fragment.
 */
public class EntrySearchActivity extends PrefsBaseActivity {

    /**
     * After super.onBackPressed() the activity is closed through AppUtils.closeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.closeActivity(EntrySearchActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme call comes before super.onCreate and setContentView, which is the point after
        // which views are created.
        AppUtils.applyTheme(EntrySearchActivity.this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_search);

        // set custom toolbar as the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may have no toolbar; in that case no toolbar is installed and the existing
        // action bar, if any, is configured below.
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
        }

        // configure the action bar display options
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }


        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new EntrySearchFragment();
            ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            ft.replace(R.id.content_frame, fragment, null);
            ft.commit();
        }
    }

    /**
     * Method override to add SearchView in the toolbar.
     *
     * @param menu menu
     * @return results
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setup SearchView
        MenuItem searchViewItem = menu.findItem(R.id.action_search_view);
        // The menu may not contain the search item, so setup is skipped instead of being passed
        // null.
        if (searchViewItem != null) {
            AppUtils.setupSearchView(EntrySearchActivity.this, searchViewItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
