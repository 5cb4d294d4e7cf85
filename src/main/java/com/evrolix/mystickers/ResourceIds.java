/*
 * Holds one drawable resource id, read once at class initialization.
 */
package com.evrolix.mystickers;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = R.drawable.ic_star_small;
    }
}
