/*
 * Static helpers the screens share: dp-to-pixel conversion, mapping between a range and percent,
 * checks on the current configuration, word capitalizing, date formatting and a mail chooser. Each
 * call works from its arguments alone.
 */
package com.privevel.postermaker.style.extensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Unit, range, date and intent helpers shared by the screens. */
public final class AppUtils {
    private AppUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; at density 2.0, 600 dp gives 1200.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Where value lies between min and max, in percent. Example: 0 in -10..10 gives 50. */
    public static float valueToPercent(double value, float min, float max) {
        // Not clamped: 15 in -10..10 gives 125, and -15 gives -25.
        return (float) ((value - min) * 100.0 / (max - min));
    }

    /** The value at percent between min and max. Example: 25 in 0..80 gives 20. */
    public static float percentToValue(int percent, float min, float max) {
        // The int percent is widened to float before multiplying, so 33 in 0..10 gives 3.3.
        return min + percent * (max - min) / 100f;
    }

    public static int percentToValueInt(int percent, float min, float max) {
        // The cast drops the fraction toward zero: 25 in 0..10 gives 2.5 then 2, and in -10..0
        // gives -7.5 then -7.
        return (int) percentToValue(percent, min, max);
    }

    public static double percentToValueDouble(double percent, double min, double max) {
        return min + percent * (max - min) / 100.0;
    }

    /** Grid columns of the lists: two on phones, three from 600 dp of width. */
    public static int columnCount(Context context) {
        // Reads the current width, so turning a phone can change the result.
        return context.getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2;
    }

    /** Upper-cases the first letter of each space-separated word: "my font" gives "My Font". */
    public static String capitalizeWords(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            // Only the first character after whitespace changes and the rest stay as given, so "mY
            // fONT" gives "MY FONT".
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter on each call, in the device's default locale; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Large and xlarge screens count as tablets. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, and the comparison also admits xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** Opens the mail app with the feedback subject and text filled in. */
    public static void sendFeedbackEmail(Activity activity, String subject, String body) {
        // ACTION_SENDTO with a mailto uri limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
