package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

/** View and screen helpers shared by the screens. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Height of the status bar in pixels (0 when the system does not say). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A horizontal list. */
    public static LinearLayoutManager createLinearManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public static GridLayoutManager createGridManager(Context context, int columns) {
        return new GridLayoutManager(context, columns);
    }

    /**
     * The largest width and height with the ratio of width x height that fit in maxWidth x
     * maxHeight. Example: 2000x1000 in 1000x1000 gives 1000x500.
     */
    public static double[] fitRatio(double maxWidth, double maxHeight, double width, double height) {
        double scale = Math.min(maxWidth / width, maxHeight / height);
        return new double[]{width * scale, height * scale};
    }
}
