package com.privevel.postermaker.style.extensions;

/** Fixed data the screens share. */
public final class SizePresets {
    /** Salt of the licence check's obfuscator. */
    public static final byte[] encodedBytes = {
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    private SizePresets() {
    }
}
