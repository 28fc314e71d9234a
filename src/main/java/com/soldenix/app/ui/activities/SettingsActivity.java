/*
 * Shows a preference screen built from pref_settings. onCreate adds the fragment only on a first
 * start, because the fragment manager restores it after recreation. The fragment then fills the
 * theme list from ThemeUtils and sets one switch from AppPrefs.
 */
package com.soldenix.app.ui.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.soldenix.R;

import app.config.AppPrefs;
import app.config.AppUtils;
import base.PrefsBaseActivity;
import themes.ThemeUtils;

/**
 * The user's settings: which modules the drawer offers, the theme, the lists' layout, the
 * reader's font size, the movie titles and the default video quality.
 */
public class SettingsActivity extends PrefsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings);
            // The theme list offers the same themes as the drawer's theme dialog.
            int[] themes = ThemeUtils.themeValues();
            String[] keys = new String[themes.length];
            // Each theme's key serves as both label and stored value, so the saved preference is
            // that key string.
            for (int i = 0; i < themes.length; i++) {
                keys[i] = ThemeUtils.themeKey(themes[i]);
            }
            // findPreference returns the entries declared in pref_settings, so theme_app and
            // is_show_muv_title must stay in that XML as a list and a switch, or the casts fail.
            ListPreference theme = (ListPreference) findPreference("theme_app");
            theme.setEntries(keys);
            theme.setEntryValues(keys);
            // Shows the titles' state that the lists use, the remote default until the user picks one.
            ((SwitchPreference) findPreference("is_show_muv_title")).setChecked(AppPrefs.isShowMuvTitle(getActivity()));
        }
    }
}
