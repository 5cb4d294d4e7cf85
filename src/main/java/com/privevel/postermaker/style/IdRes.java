package com.privevel.postermaker.style;

/** View ids of the no-internet sheet. */
public final class IdRes {
    public static final int viewIdPrimary = R.id.btn_internet_close;
    public static final int viewIdSecondary = R.id.btn_internet_settings;

    private IdRes() {
    }
}
