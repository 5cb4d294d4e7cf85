/*
 * Plain holder pairing a referenced id with a list position and a shown flag. It has no Gson
 * annotations and no no-argument constructor. Note the constructor takes refId before position,
 * the reverse of the field order.
 */
package com.privevel.postermaker.font.beans;

import androidx.annotation.Keep;

@Keep
public class FontOrder {

    private int position;
    private long refId;
    private boolean isShown;

    public FontOrder(long refId, int position, boolean isShown) {
        this.refId = refId;
        this.position = position;
        this.isShown = isShown;
    }

    public int getPosition() {
        return position;
    }

    public long getRefId() {
        return refId;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }
}
