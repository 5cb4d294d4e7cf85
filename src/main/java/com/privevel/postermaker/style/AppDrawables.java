/*
 * Collects the drawable ids the style helpers use under one class, so they are named here rather
 * than through R; the private constructor keeps it from being instantiated.
 */
package com.privevel.postermaker.style;

/** Drawable resource ids that the style helpers name. */
public final class AppDrawables {
    public static final int divider = R.drawable.divider;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_file = R.drawable.ic_file;
    public static final int ic_folder = R.drawable.ic_folder;
    public static final int ic_otf = R.drawable.ic_otf;
    public static final int ic_ttf = R.drawable.ic_ttf;
    public static final int ic_zip = R.drawable.ic_zip;
    public static final int watermark_logo = R.drawable.watermark_logo;

    private AppDrawables() {
    }
}
