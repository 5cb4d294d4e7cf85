// Stand-in for Google Play Licensing's LicenseChecker: the licence server always refuses, so checkAccess answers dontAllow(NOT_LICENSED) on the main looper.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Policy policy;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // A policy allowing access from a cached answer skips the server, as the library does.
        if (policy.allowAccess()) {
            main.post(() -> callback.allow(Policy.LICENSED));
        } else {
            main.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
        }
    }

    public synchronized void onDestroy() {
    }
}
