/*
 * Exposes the app font's resource id under one name for the style helpers.
 */
package com.privevel.postermaker.style;

/** Font resource ids that the style helpers name. */
public final class AppFonts {
    public static final int app_font = R.font.app_font;

    private AppFonts() {
    }
}
