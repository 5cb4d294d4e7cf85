// Stand-in for Google Mobile Ads' RewardedAd: load answers onAdFailedToLoad unless a test set a fill; a loaded ad's show pays the test's reward amount.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final int rewardAmount;
    private FullScreenContentCallback callback;

    private RewardedAd(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.load(() -> loadCallback.onAdLoaded(new RewardedAd(MobileAds.getTestRewardAmount())), loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows at once and pays the reward; the user closes it on the next turn of the main looper. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback shown = callback;
        if (shown != null) shown.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return rewardAmount;
            }

            @Override
            public String getType() {
                return "coins";
            }
        });
        if (shown != null) MobileAds.post(shown::onAdDismissedFullScreenContent);
    }
}
