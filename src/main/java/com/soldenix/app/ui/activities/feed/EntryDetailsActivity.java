/*
 * The paged variant of the entry screens. addEntryFragment wraps the i_bundle extra in an
 * EntryPagerFragment. getEntryFragments collects the added entry pages from that pager's child
 * fragment manager, so the banner and interstitial calls can reach every page.
 */
package com.soldenix.app.ui.activities.feed;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.soldenix.R;

import java.util.ArrayList;
import java.util.List;

import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryPagerFragment;
import app.prefs.PrefChangeListener;

/**
 * Shows the entries of a list in a pager (EntryPagerFragment), starting at the tapped one. Leaving it
 * shows the entry-detail interstitial first when one is loaded; the screen then closes once the
 * ad does.
 */
public class EntryDetailsActivity extends EntryDetailBaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    @Override
    public SharedPreferences.OnSharedPreferenceChangeListener getPrefsListener() {
        return prefsListener;
    }

    @Override
    public void addEntryFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, EntryPagerFragment.newInstance(getIntent().getBundleExtra("i_bundle")),
                        "frag_entry_pager")
                .commit();
    }

    /**
     * The entry pages now in the pager.
     */
    public List<EntryDetailFragment> getEntryFragments() {
        // Returns an empty list when the pager is missing or not added, so callers loop over
        // nothing instead of failing.
        List<EntryDetailFragment> fragments = new ArrayList<>();
        Fragment pager = getSupportFragmentManager().findFragmentByTag("frag_entry_pager");
        if (pager != null && pager.isAdded()) {
            for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
                // Only entry pages that are currently added count; any other child fragment is
                // skipped.
                if (fragment instanceof EntryDetailFragment && fragment.isAdded()) {
                    fragments.add((EntryDetailFragment) fragment);
                }
            }
        }
        return fragments;
    }

    /**
     * Removes the banners of the entry pages (while banners are hidden).
     */
    public void destroyAds() {
        for (EntryDetailFragment fragment : getEntryFragments()) {
            fragment.releaseAds();
        }
    }

    /**
     * Loads the banners of the entry pages again.
     */
    public void loadBannerAds() {
        for (EntryDetailFragment fragment : getEntryFragments()) {
            fragment.loadBannerAd();
        }
    }

    @Override
    public void onBackPressed() {
        List<EntryDetailFragment> fragments = getEntryFragments();
        // The first collected page is asked whether the ad is ready and shows it. With no pages,
        // the back press closes at once, and the flag lets the ad show only once per screen.
        if (!resumeAfterInterstitial && !fragments.isEmpty() && fragments.get(0).isInterstitialReady(this)) {
            resumeAfterInterstitial = true;
            fragments.get(0).showInterstitialAd(this);
        } else {
            super.onBackPressed();
        }
    }
}
