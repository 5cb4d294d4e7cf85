package com.privevel.postermaker.style.extensions;

import V2.c_2;
import V2.d_2;
import V2.e_2;
import V2.f_2;

import Y5.g_2;
import Y5.l_2;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide wrapper around the consent information obtained once from the given context.
 */
public final class ConsentManager {
    public static final Companion Companion = new Companion(null);
    /**
     * The field is volatile so the double-checked lock in Companion.getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile ConsentManager instance;
    private final c_2 consentInformation;

    public interface ConsentListener {
        void onConsentResult(e_2 formError);
    }

    private ConsentManager(Context context) {
        c_2 information = f_2.a(context);
        l_2.d(information, "getConsentInformation(...)");
        this.consentInformation = information;
    }

    /**
     * The marker parameter is ignored; this constructor only delegates.
     */
    public ConsentManager(Context context, g_2 marker) {
        this(context);
    }

    public static final ConsentManager getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance unconditionally, bypassing the lock in Companion.getInstance.
     */
    public static final void setInstance(ConsentManager consentManager) {
        instance = consentManager;
    }

    public final boolean canRequestAds() {
        return this.consentInformation.canRequestAds();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        /**
         * The first caller's context builds the instance. Later calls return it and ignore their
         * own context.
         */
        public final ConsentManager getInstance(Context context) {
            l_2.e(context, "context");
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

    /**
     * Each path ends in exactly one listener call. After a successful info update the form step
     * reports, and a failed update reports its error. A null formError reaches the listener
     * unchanged.
     */
    public final void requestConsent(final Activity activity, final ConsentListener onConsentGatheringCompleteListener) {
        l_2.e(activity, "activity");
        l_2.e(onConsentGatheringCompleteListener, "onConsentGatheringCompleteListener");
        d_2 build = new d_2.a_2().b(false).a();
        l_2.b(build);
        this.consentInformation.requestConsentInfoUpdate(activity, build,
                () -> requestConsent$loadConsentForm(activity, onConsentGatheringCompleteListener),
                formError -> requestConsent$notifyConsentError(onConsentGatheringCompleteListener, formError));
    }

    private static final void requestConsent$loadConsentForm(Activity activity, ConsentListener onConsentGatheringCompleteListener) {
        f_2.b(activity, formError -> requestConsent$notifyConsentResult(onConsentGatheringCompleteListener, formError));
    }

    private static final void requestConsent$notifyConsentResult(ConsentListener onConsentGatheringCompleteListener, e_2 formError) {
        onConsentGatheringCompleteListener.onConsentResult(formError != null ? formError : null);
    }

    private static final void requestConsent$notifyConsentError(ConsentListener onConsentGatheringCompleteListener, e_2 formError) {
        onConsentGatheringCompleteListener.onConsentResult(formError != null ? formError : null);
    }
}
