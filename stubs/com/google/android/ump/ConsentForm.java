// Stand-in for the UMP SDK's ConsentForm: only its dismissal listener is used (no form ever shows here).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
