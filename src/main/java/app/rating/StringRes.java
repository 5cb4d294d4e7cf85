package app.rating;

public abstract class StringRes {
    /**
     * Set as the feedback input's hint resource in RatingDialog.setupViews.
     */
    public static final int hintTextId = 2131886381;
}
