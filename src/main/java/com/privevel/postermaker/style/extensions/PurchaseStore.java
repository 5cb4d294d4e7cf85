/*
 * Stores unlock and purchase flags as booleans in the "app_preferences" shared preferences, opened
 * in private mode on every call. Getters return false when a key is absent. Setters use apply, so
 * later reads in the same process see a write at once while the disk write finishes
 * asynchronously. Setting is_all_unlocked makes isAdFree, hasFontsUnlocked and isPurchased return
 * true whatever their own keys hold.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PurchaseStore {
    private static final String FONT_PAID_KEY = "font_paid_v1";
    private static final String FONT_VERSION_KEY = "font_version";

    /**
     * The two font flags have their own keys and are not affected by is_all_unlocked or by
     * is_fonts_removed.
     */
    public static boolean isFontVersion(Context context) {
        return context.getSharedPreferences("app_preferences", 0).getBoolean(FONT_VERSION_KEY, false);
    }

    public static boolean isFontPaid(Context context) {
        return context.getSharedPreferences("app_preferences", 0).getBoolean(FONT_PAID_KEY, false);
    }

    public static boolean isAdFree(Context context) {
        // True when everything is unlocked, or when only the ad removal flag is set.
        return isAllUnlocked(context) || context.getSharedPreferences("app_preferences", 0).getBoolean("is_ad_removed", false);
    }

    public static boolean isAllUnlocked(Context context) {
        return context.getSharedPreferences("app_preferences", 0).getBoolean("is_all_unlocked", false);
    }

    public static boolean isPurchased(Context context, String itemId) {
        if (isAllUnlocked(context)) {
            return true;
        }
        // Each item has its own key: an id "gold" is read from "gold_purchased".
        return context.getSharedPreferences("app_preferences", 0).getBoolean(itemId + "_purchased", false);
    }

    public static boolean hasFontsUnlocked(Context context) {
        return isAllUnlocked(context) || context.getSharedPreferences("app_preferences", 0).getBoolean("is_fonts_removed", false);
    }

    public static boolean isLicenceChecked(Context context) {
        return context.getSharedPreferences("app_preferences", 0).getBoolean("is_licence_checked", false);
    }

    public static boolean isFacebookShared(Context context) {
        return context.getSharedPreferences("app_preferences", 0).getBoolean("is_facebook_share", false);
    }

    public static void grantAdFreeAndShare(Context context) {
        // Sets the ad removal and Facebook share flags in one edit.
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_ad_removed", true).putBoolean("is_facebook_share", true).apply();
    }

    /**
     * Writes false for each listed id in one edit, then empties the caller's list. is_all_unlocked
     * is left unchanged, so isPurchased can still return true afterward.
     */
    public static void resetPurchases(Context context, ArrayList<String> purchaseIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", 0).edit();
        Iterator<String> it = purchaseIds.iterator();
        while (it.hasNext()) {
            editor.putBoolean(it.next() + "_purchased", false);
        }
        editor.apply();
        purchaseIds.clear();
    }

    public static void unlockAll(Context context) {
        // Also sets the separate ad, font and share flags, so isFacebookShared and any direct
        // reads of those keys agree with the master flag. It does not set font_paid_v1 or
        // font_version.
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_all_unlocked", true).putBoolean("is_ad_removed", true).putBoolean("is_fonts_removed", true).putBoolean("is_facebook_share", true).apply();
    }

    public static void markPurchased(Context context, String itemId) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean(itemId + "_purchased", true).apply();
    }

    public static void markFontsRemoved(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_fonts_removed", true).apply();
    }

    public static void markLicenceChecked(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_licence_checked", true).apply();
    }

    public static void markFontVersion(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean(FONT_VERSION_KEY, true).apply();
    }

    public static void markFontPaid(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean(FONT_PAID_KEY, true).apply();
    }

    public static void markRestoreChecked(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_restore_checked", true).apply();
    }

    public static void markFacebookShared(Context context) {
        context.getSharedPreferences("app_preferences", 0).edit().putBoolean("is_facebook_share", true).apply();
    }
}
