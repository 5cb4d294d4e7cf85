/*
 * Static helpers for screen metrics, list layout managers, fades, width limits and system-bar
 * padding. The width helpers cap a view at the smaller of the screen width and 600 dp, and the
 * inset helpers set padding to absolute values, so calling them again on each inset change does
 * not add up.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.core.graphics.Insets;

import com.google.android.material.bottomsheet.BottomSheetDialog;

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
        // A name lookup in the system's resources; 0 means no such dimen was found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A horizontal list. */
    public static LinearLayoutManager createLinearManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public static GridLayoutManager createGridManager(Context context, int columns) {
        // Vertical by default, as GridLayoutManager is.
        return new GridLayoutManager(context, columns);
    }

    public static void showWithFade(Context context, View view) {
        // Made visible before the fade starts so the animation has something to draw.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    public static void hideWithFade(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        view.setVisibility(View.GONE);
    }

    /** Keeps a bottom sheet at most 600 dp wide on large screens. */
    public static void setBottomSheetWidth(Context context, BottomSheetDialog sheet) {
        // The window may be null before the dialog is set up; then the width is left alone.
        if (sheet.getWindow() != null) {
            // Example: 1080 px wide at density 3 caps at 1800 and keeps 1080; 2560 px at density 2
            // caps at 1200.
            int width = Math.min(getScreenSize(context)[0], AppUtils.dpToPx(context, 600f));
            sheet.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Makes a card as wide as the screen allows, at most 600 dp. */
    public static void setCardWidth(Context context, View card) {
        // The card must already have layout params, as it does once inflated into a parent; null
        // params would throw here.
        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.width = Math.min(getScreenSize(context)[0], AppUtils.dpToPx(context, 600f));
        card.setLayoutParams(params);
    }

    public static void applyAppBarInsets(View appBar, Insets systemBars) {
        // Left, top and right come from the bars, and the bottom keeps the bar's own padding.
        appBar.setPadding(systemBars.left, systemBars.top, systemBars.right, appBar.getPaddingBottom());
    }

    public static void applyBottomBarInsets(View bottomBar, Insets systemBars) {
        bottomBar.setPadding(systemBars.left, bottomBar.getPaddingTop(), systemBars.right, systemBars.bottom);
    }

    /** Keeps the bottom bars' room (bottomSpace) free below a list's last row. */
    public static void applyRecyclerInsets(View recycler, Insets systemBars, int bottomSpace) {
        // Example: a 48 px bottom inset with bottomSpace 160 gives 208 px of bottom padding.
        recycler.setPadding(systemBars.left, recycler.getPaddingTop(), systemBars.right, systemBars.bottom + bottomSpace);
    }

    /** The largest width and height of the given ratio that fit in maxWidth x maxHeight. */
    public static double[] fitRatio(double maxWidth, double maxHeight, double width, double height) {
        // Example: 1600 x 900 in 1080 x 1920 gives scale min(0.675, 2.13) = 0.675, so 1080 x
        // 607.5.
        double scale = Math.min(maxWidth / width, maxHeight / height);
        return new double[]{width * scale, height * scale};
    }
}
