/*
 * Creates Facebook Audience Network ad objects and media views through instance methods, so code
 * holding an AdFactory obtains them from it instead of calling the constructors directly.
 */
package ads.facebook;

import android.content.Context;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.RewardedVideoAd;

public class AdFactory {
    public InterstitialAd createInterstitialAd(
            Context context, String placementId) {
        return new InterstitialAd(context, placementId);
    }

    public MediaView createMediaView(Context context) {
        return new MediaView(context);
    }

    /**
     * The adSize string goes to the AdView constructor exactly as given.
     */
    public AdView createAdView(Context context, String placementId, String adSize) {
        return new AdView(context, placementId, adSize);
    }

    public RewardedVideoAd createRewardedVideoAd(Context context, String placementId) {
        return new RewardedVideoAd(context, placementId);
    }
}
