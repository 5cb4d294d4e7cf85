package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.RecyclerView;

/** View and screen helpers shared by the screens. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The app bar is drawn under the status bar, so it takes the top and side insets as padding. */
    public static void applyAppBarInsets(View appBar, Insets insets) {
        appBar.setPadding(insets.left, insets.top, insets.right, appBar.getPaddingBottom());
    }

    /** The list scrolls under the navigation bar: its last rows clear it by the inset plus extra. */
    public static void applyRecyclerInsets(RecyclerView recyclerView, Insets insets, int extra) {
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(insets.left, recyclerView.getPaddingTop(), insets.right, insets.bottom + extra);
    }

    /** The largest width and height of the given ratio that fit in maxWidth x maxHeight. */
    public static double[] fitRatio(double maxWidth, double maxHeight, double width, double height) {
        double scale = Math.min(maxWidth / width, maxHeight / height);
        return new double[]{width * scale, height * scale};
    }
}
