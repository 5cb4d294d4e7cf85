/*
 * Exposes the file browser's back label id as a constant.
 */
package com.privevel.postermaker.style;

/** String resource ids of the file browser. */
public final class AppStrings {
    public static final int go_back = R.string.go_back;

    private AppStrings() {
    }
}
