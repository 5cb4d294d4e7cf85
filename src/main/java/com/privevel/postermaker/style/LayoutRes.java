/*
 * Names the no-internet sheet's layout id for the code that inflates it.
 */
package com.privevel.postermaker.style;

/** Layout of the no-internet sheet. */
public final class LayoutRes {
    public static final int noInternetDialog = R.layout.dialog_no_internet;

    private LayoutRes() {
    }
}
