/*
 * Maps a theme style resource to its stored key and its swatch colour by the style's position in
 * three parallel arrays.
 */
package themes;

import com.soldenix.R;

/**
 * The app's themes: each is a style, the key under which the theme dialog stores it in theme_app,
 * and the colour of its swatch in that dialog. The three lists run in the same order.
 */
public final class ThemeUtils {

    /**
     * Index i of THEMES, KEYS and COLORS describes one theme, so adding a theme means adding it at
     * the same index in all three arrays.
     */
    private static final int[] THEMES = {
            R.style.AppTheme,
            R.style.AppTheme_Dark,
            R.style.AppTheme_Blue,
            R.style.AppTheme_Red,
            R.style.AppTheme_Green,
            R.style.AppTheme_Purple
    };

    private static final String[] KEYS = {"LIGHT", "DARK", "BLUE", "RED", "GREEN", "PURPLE"};

    private static final int[] COLORS = {
            R.color.theme_swatch_light,
            R.color.theme_swatch_dark,
            R.color.theme_swatch_blue,
            R.color.theme_swatch_red,
            R.color.theme_swatch_green,
            R.color.theme_swatch_purple
    };

    /** The theme styles. */
    public static int[] themeValues() {
        // Returns a copy, so callers cannot reorder the table that indexOf relies on.
        return THEMES.clone();
    }

    /** The theme_app value of a theme style; "LIGHT" for one that is not listed. */
    public static String themeKey(int theme) {
        return KEYS[indexOf(theme)];
    }

    /** The swatch colour resource of a theme style. */
    public static int themeColor(int theme) {
        return COLORS[indexOf(theme)];
    }

    /**
     * Linear search over THEMES; AppTheme_Red gives 3, and so "RED" and the red swatch, while an
     * unlisted style falls back to 0, giving "LIGHT" and the light swatch.
     */
    private static int indexOf(int theme) {
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i] == theme) {
                return i;
            }
        }
        return 0;
    }
}
