/*
 * Holds the string resource id for the feedback input hint.
 */
package app.rating;

import com.privevel.postermaker.R;

public abstract class StringRes {
    public static final int hintTextId = R.string.rating_feedback_hint;
}
