/*
 * Checks connectivity and, when the device is offline, shows a bottom sheet that sends the user to
 * network settings. isOnline decides from the active network and may call showNoInternetDialog.
 * Once that dialog is shown, it fades the extra children of its decor view after a short delay and
 * lets its content draw edge to edge, padded at the bottom by the system bar inset. It also wires
 * a settings button that opens the connectivity screen and a close button, and each button
 * dismisses the sheet.
 */
package com.privevel.postermaker.style.extensions;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.privevel.postermaker.style.IdRes;
import com.privevel.postermaker.style.LayoutRes;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

public abstract class InternetDialogKt {
    /**
     * Any exception while querying connectivity counts as offline. The dialog is shown when
     * showDialog is true and the device is offline.
     */
    public static final boolean isOnline(AppCompatActivity appCompatActivity, boolean showDialog) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appCompatActivity.getSystemService("connectivity");
            if (connectivityManager != null) {
                // On Android 10 and later the active network counts only if it has a cellular,
                // Wi-Fi or Ethernet transport; a null network or null capabilities leave the
                // result false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isConnected = true;
                    }
                } else {
                    try {
                        // Older releases use the NetworkInfo of the active network; an exception
                        // here is swallowed and leaves the result false.
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            isConnected = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without showDialog the check is silent, as in the template download path.
        if (showDialog && !isConnected) {
            showNoInternetDialog(appCompatActivity);
        }
        return isConnected;
    }

    public static final void fadeChildrenDelayed(final View view) {
        try {
            // Posts to the main looper so the fade runs on the UI thread 200 ms later, whichever
            // thread calls this; the try covers only the posting, not the fade itself.
            new Handler(Looper.getMainLooper()).postDelayed(() -> fadeChildren(view), 200L);
        } catch (Exception ignored) {
        }
    }

    // Fades out every child except the first one
    private static final void fadeChildren(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup != null) {
            // Starts at index 1, so the first child keeps its alpha and every later child animates
            // to fully transparent; a failure on one child is printed and the loop goes on.
            for (int i = 1; i < viewGroup.getChildCount(); i++) {
                try {
                    viewGroup.getChildAt(i).animate().alpha(0.0F).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final void openInternetSettings(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both branches use request code 999, which the activity can match in its result
            // callback. Android 10 and later get the internet connectivity panel, and older
            // releases get the Wi-Fi settings screen.
            appCompatActivity.startActivityForResult(new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY"), 999);
        } else {
            appCompatActivity.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 999);
        }
    }

    public static final void showNoInternetDialog(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        // Skips the dialog when the activity is finishing.
        if (!appCompatActivity.isFinishing()) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(appCompatActivity);
            View inflate = LayoutInflater.from(bottomSheetDialog.getContext()).inflate(LayoutRes.noInternetDialog, null);
            Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
            bottomSheetDialog.setContentView(inflate);
            // Outside touches and the back key do not close the sheet, so only the two buttons
            // below dismiss it.
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            bottomSheetDialog.setCancelable(false);
            // Set before show, which is what calls the show listener.
            bottomSheetDialog.setOnShowListener(dialogInterface -> onDialogShown(bottomSheetDialog, inflate, dialogInterface));
            bottomSheetDialog.show();
            inflate.findViewById(IdRes.settingsButton).setOnClickListener(view -> onSettingsClicked(appCompatActivity, bottomSheetDialog, view));
            inflate.findViewById(IdRes.closeButton).setOnClickListener(view -> onCloseClicked(bottomSheetDialog, view));
        }
    }

    private static final void onDialogShown(BottomSheetDialog bottomSheetDialog, View view, DialogInterface dialogInterface) {
        Window window = bottomSheetDialog.getWindow();
        if (window != null) {
            ViewGroup viewGroup = (ViewGroup) window.getDecorView();
            if (viewGroup != null) {
                fadeChildrenDelayed(viewGroup);
            }
            // Turning off decor fitting lets the content extend under the system bars; the inset
            // listener below then pads it back up.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            ViewCompat.setOnApplyWindowInsetsListener(view, (view1, windowInsets) -> applyBottomInset(view1, windowInsets));
        }
    }

    private static final WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(view, "view1");
        Intrinsics.checkNotNullParameter(windowInsets, "windowInsets");
        androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        // Replaces the bottom padding rather than adding to it and keeps the other sides; for
        // example, a 48 px navigation bar sets the bottom padding to 48 whatever it was before.
        // The insets are returned unchanged.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
        return windowInsets;
    }

    private static final void onSettingsClicked(AppCompatActivity appCompatActivity, BottomSheetDialog bottomSheetDialog, View view) {
        openInternetSettings(appCompatActivity);
        bottomSheetDialog.dismiss();
    }

    private static final void onCloseClicked(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }
}
