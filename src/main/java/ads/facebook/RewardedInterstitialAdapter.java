/*
 * Reuses BaseRewardedAdapter for the rewarded-interstitial format: the constructor passes all
 * three arguments to the parent unchanged, and the one override reports a different ad experience
 * type.
 */
package ads.facebook;

import com.facebook.ads.AdExperienceType;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public class RewardedInterstitialAdapter extends BaseRewardedAdapter {

    public RewardedInterstitialAdapter(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback,
            AdFactory adFactory) {
        super(mediationRewardedAdConfiguration, mediationAdLoadCallback, adFactory);
    }

    /**
     * Overrides the parent's hook; this returned constant is the only behavior this class adds to
     * BaseRewardedAdapter.
     */
    @Override
    AdExperienceType getExperienceType() {
        return AdExperienceType.AD_EXPERIENCE_TYPE_REWARDED_INTERSTITIAL;
    }
}
