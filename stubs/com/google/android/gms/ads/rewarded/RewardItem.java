// Stand-in for Google Mobile Ads' RewardItem: the amount a watched rewarded ad pays.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
