/*
 * Static helpers that send the user out of the app: they check whether a package is installed,
 * then open a profile page, a store listing or a web page through a VIEW intent. Each opener
 * prefers a dedicated app when isAppInstalled reports its package, and otherwise uses a plain
 * intent that any handler may take. After a failure it retries that plain intent once and prints
 * the stack trace if the retry also fails. None of them returns a result, so callers cannot tell
 * which route was taken or whether anything opened.
 */
package com.privevel.postermaker.style.extensions;

import com.google.android.material.color.MaterialColors;

import kotlin.jvm.internal.Intrinsics;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

public abstract class AppLinksKt {
    /**
     * Asks the package manager for the package's info. A successful lookup means the package is
     * installed, and NameNotFoundException means it is not; any other exception propagates to the
     * caller.
     */
    public static final boolean isAppInstalled(AppCompatActivity appCompatActivity, String packageName) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            appCompatActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static final void openFacebookPage(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        try {
            if (isAppInstalled(appCompatActivity, "com.facebook.katana")) {
                // Looks the package up again, so if it is gone since the check, the
                // NameNotFoundException lands in the outer catch and the web address is opened
                // instead.
                appCompatActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/100000000000000")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            // Reached when the app is absent, so any handler registered for the https address may
            // take it.
            appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/sample-page-100000000000000")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            try {
                // Retries the same web intent once after any failure above, including the app's
                // own scheme failing to start; a second failure is only printed.
                appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/sample-page-100000000000000")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void openInstagramPage(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        try {
            // Follows the same pattern as the page opener above: the app scheme when the package
            // is installed, the web profile otherwise, and the web profile again after any
            // exception.
            if (isAppInstalled(appCompatActivity, "com.instagram.android")) {
                appCompatActivity.getPackageManager().getPackageInfo("com.instagram.android", 0);
                appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("instagram://user?username=samplestudio")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/samplestudio/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            try {
                appCompatActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/samplestudio/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void openUrlInCustomTab(AppCompatActivity appCompatActivity, String url) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        try {
            // Reads colorPrimary from the activity's theme, with black as the default when the
            // attribute does not resolve, and uses it for both the toolbar and the navigation bar
            // of the tab.
            int color = MaterialColors.getColor(appCompatActivity, com.google.android.material.R.attr.colorPrimary, Color.BLACK);
            CustomTabColorSchemeParams build = new CustomTabColorSchemeParams.Builder().setToolbarColor(color).setNavigationBarColor(color).build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            // Shows the page title, lets the address bar hide on scroll and turns sharing off; any
            // exception while building or launching the tab lands in the catch below.
            new CustomTabsIntent.Builder().setDefaultColorSchemeParams(build).setShowTitle(true).setUrlBarHidingEnabled(true).setShareState(CustomTabsIntent.SHARE_STATE_OFF).build().launchUrl(appCompatActivity, Uri.parse(url));
        } catch (Exception ignored) {
            try {
                // Falls back to a VIEW intent typed text/html; only ActivityNotFoundException is
                // caught here, so other failures propagate.
                appCompatActivity.startActivity(new Intent("android.intent.action.VIEW").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setDataAndType(Uri.parse(url), "text/html"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static final void openPlayStore(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        try {
            // When the store app is present, setPackage pins the intent to it so the listing opens
            // there and not in another handler.
            if (isAppInstalled(appCompatActivity, "com.android.vending")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                intent.setPackage("com.android.vending");
                appCompatActivity.startActivity(intent);
                return;
            }
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            appCompatActivity.startActivity(intent2);
        } catch (ActivityNotFoundException ignored) {
            try {
                Intent intent3 = new Intent("android.intent.action.VIEW");
                intent3.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                appCompatActivity.startActivity(intent3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void openSamsungStore(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        try {
            if (isAppInstalled(appCompatActivity, "com.sec.android.app.samsungapps")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // Uses a store-specific scheme rather than https, so without the store app the
                // unpinned intent and its retry both need some other app to handle that scheme;
                // otherwise the retry's failure is only printed.
                intent.setData(Uri.parse("samsungapps://ProductDetail/com.privevel.postermaker"));
                intent.setPackage("com.sec.android.app.samsungapps");
                appCompatActivity.startActivity(intent);
                return;
            }
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setData(Uri.parse("samsungapps://ProductDetail/com.privevel.postermaker"));
            appCompatActivity.startActivity(intent2);
        } catch (ActivityNotFoundException ignored) {
            try {
                Intent intent3 = new Intent("android.intent.action.VIEW");
                intent3.setData(Uri.parse("samsungapps://ProductDetail/com.privevel.postermaker"));
                appCompatActivity.startActivity(intent3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
