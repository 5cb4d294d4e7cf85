/*
 * Resolves colour attributes from a view's theme; getColor is the same as primaryColor.
 * MaterialColors.getColor throws when the theme lacks the attribute, so the view must carry a
 * theme that defines it.
 */
package common;

import android.view.View;

import com.google.android.material.color.MaterialColors;
import com.privevel.postermaker.R;

/**
 * Theme colours for the handles and outlines drawn on the editor canvas, read from the view's theme.
 */
public final class ViewColors {

    private ViewColors() {
    }

    public static int getColor(View view) {
        return primaryColor(view);
    }

    public static int primaryColor(View view) {
        return MaterialColors.getColor(view, R.attr.colorPrimary);
    }

    public static int secondaryColor(View view) {
        return MaterialColors.getColor(view, R.attr.colorSecondary);
    }
}
