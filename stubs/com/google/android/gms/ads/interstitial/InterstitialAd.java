// Stand-in for Google Mobile Ads' InterstitialAd: load answers onAdFailedToLoad unless a test set a fill; a loaded ad's show runs the content callbacks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        MobileAds.load(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)), loadCallback::onAdFailedToLoad);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows at once; the user closes it on the next turn of the main looper. */
    public void show(Activity activity) {
        FullScreenContentCallback shown = callback;
        // The activity is ignored, and with no callback set nothing happens, whereas the SDK would
        // still show the ad.
        if (shown == null) return;
        shown.onAdShowedFullScreenContent();
        MobileAds.post(shown::onAdDismissedFullScreenContent);
    }
}
