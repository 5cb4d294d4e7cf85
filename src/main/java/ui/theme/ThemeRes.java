/*
 * Holds the string resource id naming the default theme.
 */
package ui.theme;

import com.privevel.postermaker.R;

public abstract class ThemeRes {
    public static final int themeId = R.string.theme_default;
}
