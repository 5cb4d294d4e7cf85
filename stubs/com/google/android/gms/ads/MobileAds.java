// Stand-in for Google Mobile Ads' MobileAds: initialises at once; no ad ever loads unless a test calls setTestFill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    private static volatile boolean testFill;
    private static volatile int testRewardAmount;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Test hook: from now on ads load (fill) or fail (no fill); a shown rewarded ad pays rewardAmount. Nothing in the app calls it. */
    public static void setTestFill(boolean fill, int rewardAmount) {
        testFill = fill;
        testRewardAmount = rewardAmount;
    }

    /** Stand-in internal (used by the ad classes): the reward a shown rewarded ad pays. */
    public static int getTestRewardAmount() {
        return testRewardAmount;
    }

    /** Stand-in internal: posts r on the main looper, where the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in internal: answers an ad load on the main looper, with no fill unless a test set one. */
    public static void load(Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        if (testFill) {
            post(onLoaded);
        } else {
            LoadAdError noFill = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
            post(() -> onFailed.accept(noFill));
        }
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // This completes on the next main-looper turn with a status that lists no adapters, and
        // the context is ignored.
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // The configuration is only stored; no request reads it here, so test device ids change
        // nothing.
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
