/*
 * Exposes the rating dialog's title string id under one name.
 */
package com.privevel.postermaker.style;

/** String resource ids of the rating dialog. */
public final class Strings {
    public static final int ratingTitle = R.string.rating_title;

    private Strings() {
    }
}
