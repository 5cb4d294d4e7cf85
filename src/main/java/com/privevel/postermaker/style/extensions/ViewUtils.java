package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.util.DisplayMetrics;

/** View and screen helpers shared by the screens. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
