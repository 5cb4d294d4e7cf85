package com.privevel.postermaker.style.extensions;

import android.content.Context;

/** Unit and range conversions shared by the screens. */
public final class AppUtils {
    private AppUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Where value lies between min and max, in percent. Example: 0 in -10..10 gives 50. */
    public static float valueToPercent(double value, float min, float max) {
        return (float) ((value - min) * 100.0 / (max - min));
    }

    /** The value at percent between min and max. Example: 25 in 0..80 gives 20. */
    public static float percentToValue(int percent, float min, float max) {
        return min + percent * (max - min) / 100f;
    }

    public static int percentToValueInt(int percent, float min, float max) {
        return (int) percentToValue(percent, min, max);
    }

    public static double percentToValueDouble(double percent, double min, double max) {
        return min + percent * (max - min) / 100.0;
    }

    /** Columns of the grids: 3 on screens 600 dp wide or more, else 2. */
    public static int columnCount(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2;
    }
}
