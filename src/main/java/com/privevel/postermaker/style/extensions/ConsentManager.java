/*
 * Wraps the User Messaging Platform consent state in one process-wide instance. The companion's
 * getInstance creates that instance lazily and stores it through the static setter. requestConsent
 * refreshes the consent information, shows a consent form when the library says one is needed, and
 * reports the outcome to a ConsentListener. canRequestAds answers from the same
 * ConsentInformation.
 */
package com.privevel.postermaker.style.extensions;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConsentManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Declared volatile so that a reference published inside the synchronized block is seen fully
     * built by threads doing the unlocked first read.
     */
    private static volatile ConsentManager instance;
    private final ConsentInformation consentInformation;

    public interface ConsentListener {
        void onConsentResult(FormError formError);
    }

    private ConsentManager(Context context) {
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(context);
        Intrinsics.checkNotNullExpressionValue(information, "getConsentInformation(...)");
        this.consentInformation = information;
    }

    public ConsentManager(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final ConsentManager getInstance() {
        return instance;
    }

    public static final void setInstance(ConsentManager consentManager) {
        instance = consentManager;
    }

    public final boolean canRequestAds() {
        return this.consentInformation.canRequestAds();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Uses double-checked locking on the companion object. The unlocked read skips the lock
         * once the instance exists, and the second read inside the lock stops two threads that
         * both saw null from each creating one. The context is used only on the first call and
         * ignored afterwards.
         */
        public final ConsentManager getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ConsentManager consentManager = ConsentManager.getInstance();
            if (consentManager == null) {
                synchronized (this) {
                    consentManager = ConsentManager.getInstance();
                    if (consentManager == null) {
                        consentManager = new ConsentManager(context, null);
                        ConsentManager.setInstance(consentManager);
                    }
                }
            }
            return consentManager;
        }
    }

    public final void requestConsent(final Activity activity, final ConsentListener onConsentGatheringCompleteListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onConsentGatheringCompleteListener, "onConsentGatheringCompleteListener");
        // The listener is called once per request: from the form callback after a successful info
        // update, or with the update's error if the update fails.
        ConsentRequestParameters build = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        Intrinsics.checkNotNull(build);
        this.consentInformation.requestConsentInfoUpdate(activity, build,
                () -> loadConsentForm(activity, onConsentGatheringCompleteListener),
                formError -> notifyConsentError(onConsentGatheringCompleteListener, formError));
    }

    private static final void loadConsentForm(Activity activity, ConsentListener onConsentGatheringCompleteListener) {
        // The library decides whether a form must be shown, and the callback fires either way,
        // passing on whatever FormError it reports.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> notifyConsentResult(onConsentGatheringCompleteListener, formError));
    }

    private static final void notifyConsentResult(ConsentListener onConsentGatheringCompleteListener, FormError formError) {
        onConsentGatheringCompleteListener.onConsentResult(formError);
    }

    private static final void notifyConsentError(ConsentListener onConsentGatheringCompleteListener, FormError formError) {
        onConsentGatheringCompleteListener.onConsentResult(formError);
    }
}
