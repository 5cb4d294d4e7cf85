/*
 * Item states, each constructed with a numeric code from 0 to 9 in declaration order.
 */
package com.privevel.postermaker.style.extensions;

public enum ItemState {
    Free(0),
    Paid(1),
    Purchased(2),
    Downloaded(3),
    Downloading(4),
    Facebook(5),
    Extract(6),
    Instagram(7),
    More(8),
    Download(9);


    private int code;

    ItemState(int i) {
        this.code = i;
    }

}
