/*
 * On a tap in the theme grid, maps the tapped position to a theme value, dismisses the dialog and
 * saves that theme's key under "theme_app" in the default shared preferences. apply() updates the
 * in-memory value at once and writes to disk in the background, so preference listeners see the
 * change without blocking the click.
 */
package app.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import themes.ThemeUtils;

/**
 * clickListener for [gridView] in [ThemeDialogFragment]
 */
public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {

    public final ThemeDialogFragment fragment;

    public ThemeItemClickListener(ThemeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position comes from ThemeAdapter, whose count is the length of this same array.
        int theme = ThemeUtils.themeValues()[position];
        if (fragment.getDialog() != null) fragment.getDialog().dismiss();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        // Stores the string key, not the numeric theme value, matching the string ThemeAdapter
        // compares against AppPrefs.getAppTheme.
        prefs.edit().putString("theme_app", ThemeUtils.themeKey(theme)).apply();
    }
}
