/*
 * Holds theme attribute ids, not colours; they must be resolved against a theme to get colour
 * values.
 */
package attrs;

/** Theme colour attributes of the rating stars. */
public final class ColorAttrs {
    public static final int filledStarColor = com.google.android.material.R.attr.colorSecondary;
    public static final int emptyStarColor = com.google.android.material.R.attr.colorOnSurface;

    private ColorAttrs() {
    }
}
