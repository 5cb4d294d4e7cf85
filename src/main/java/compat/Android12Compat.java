/*
 * Hides the system splash screen on Android 12 and later by removing its view in the exit
 * listener, so no exit animation plays.
 */
package compat;

import android.app.Activity;
import android.os.Build;
import android.window.SplashScreenView;

import androidx.annotation.RequiresApi;

/** Android 12 and up: the launcher screen shows no content, so its system splash screen is removed at once. */
public final class Android12Compat {
    private Android12Compat() {
    }

    /**
     * Callers must check that Build.VERSION.SDK_INT is at least S before calling, because
     * getSplashScreen exists only from that level.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    public static void apply(Activity activity) {
        activity.getSplashScreen().setOnExitAnimationListener(SplashScreenView::remove);
    }
}
