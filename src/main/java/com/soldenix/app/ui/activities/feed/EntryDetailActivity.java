/*
 * The single-entry variant of the entry screens. newIntent packs the entry id, title and link into
 * the i_bundle extra, and addEntryFragment hands that bundle to one EntryDetailFragment under a
 * tag. onBackPressed finds the fragment by that tag to show its interstitial.
 */
package com.soldenix.app.ui.activities.feed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;

import app.feed.entry.EntryDetailFragment;
import app.prefs.PrefChangeListener;

/**
 * Shows one feed entry alone (single layout): from the bookmarks, a link, a search result, a
 * notification. Leaving it shows the entry-detail interstitial first when one is loaded; the
 * screen then closes once the ad does.
 */
public class EntryDetailActivity extends EntryDetailBaseActivity {

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /**
     * Opens a stored entry alone.
     */
    public static Intent newIntent(Context context, int entryId, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("entry_id", entryId);
        bundle.putString("title", title);
        bundle.putString("b_url", url);
        Intent intent = new Intent(context, EntryDetailActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_single_layout", true);
        return intent;
    }

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener getPrefsListener() {
        return prefsListener;
    }

    @Override
    public void addEntryFragment() {
        EntryDetailFragment fragment = new EntryDetailFragment();
        fragment.setArguments(getIntent().getBundleExtra("i_bundle"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, "frag_entry_detail")
                .commit();
    }

    @Override
    public void onBackPressed() {
        EntryDetailFragment fragment =
                (EntryDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
        // resumeAfterInterstitial starts false, so the first back press with a ready ad sets it
        // and shows the ad. Every later back press falls through to the default close.
        if (!resumeAfterInterstitial && fragment != null && fragment.isInterstitialReady(this)) {
            resumeAfterInterstitial = true;
            fragment.showInterstitialAd(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opened from a link or a notification ("is_go_home"): closing leads to the home screen.
     */
    @Override
    public void finish() {
        // The main screen is started only when this screen is the task's root, so a back stack
        // that already holds one does not get a second.
        if (getIntent().getBooleanExtra("is_go_home", false) && isTaskRoot()) {
            startActivity(new Intent(this, MyMainActivity.class));
        }
        super.finish();
    }
}
