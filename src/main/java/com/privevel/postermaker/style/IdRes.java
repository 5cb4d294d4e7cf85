/*
 * Names the no-internet sheet's close and settings button view ids for the code that wires them.
 */
package com.privevel.postermaker.style;

/** View ids of the no-internet sheet. */
public final class IdRes {
    public static final int closeButton = R.id.btn_internet_close;
    public static final int settingsButton = R.id.btn_internet_settings;

    private IdRes() {
    }
}
