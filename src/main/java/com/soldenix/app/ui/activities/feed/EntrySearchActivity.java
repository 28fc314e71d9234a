package com.soldenix.app.ui.activities.feed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldenix.R;

import app.config.AppUtils;
import app.feed.entry.EntrySearchFragment;
import prefs.PrefsBaseActivity;

/**
 * Activity hosting the entry search fragment.
 */
public class EntrySearchActivity extends PrefsBaseActivity {

    /**
     * Back never calls super.onBackPressed. After x.b() the activity is closed through
     * AppUtils.closeActivity instead.
     */
    @Override
    public void onBackPressed() {
        x.b();
        AppUtils.closeActivity(EntrySearchActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so whatever it applies is in place
        // before the layout is inflated.
        AppUtils.applyTheme(EntrySearchActivity.this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_search);

        // set custom toolbar as the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
        }

        // configure the action bar display options
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.m(true);
            actionBar.p(true);
            actionBar.n(false);
        }


        // Only on first creation. After recreation the fragment manager restores the fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            BackStackRecord ft = new BackStackRecord(fm);
            Fragment fragment = new EntrySearchFragment();
            ft.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            ft.g(R.id.content_frame, fragment, null);
            ft.d();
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
        // Runs each time the menu is prepared. A menu without the search item is left as it is.
        if (searchViewItem != null) {
            AppUtils.setupSearchView(EntrySearchActivity.this, searchViewItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
