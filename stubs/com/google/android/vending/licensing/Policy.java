// Stand-in for Google Play Licensing's Policy: the licence server's answer codes and whether access is allowed.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    boolean allowAccess();
}
