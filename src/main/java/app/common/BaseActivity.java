/*
 * Base class for the app's activities. In onCreate it finishes an extra launcher-started instance
 * and routes every back press to the overridable exitOnBackPressed. On API 29 and above, onStart
 * fades out the decor view's children after index 0, 200 ms later. It also offers camera and
 * storage permission checks and requests through EasyPermissions, picking storage permissions by
 * API level, plus a fixed banner ad size.
 */
package app.common;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.privevel.postermaker.style.R;

import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Runs on the main looper after 200 ms, so the decor view's children exist by then. Each child
     * after index 0 is faded to alpha 0, which hides it but keeps its layout space. A failure on
     * one child does not stop the others.
     */
    private void fadeChildrenDelayed(View view) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup != null) {
                    int childCount = viewGroup.getChildCount();
                    for (int i = 1; i < childCount; i++) {
                        try {
                            viewGroup.getChildAt(i).animate().alpha(0.0f).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);
        } catch (Exception ignore) {
        }
    }

    /**
     * The request code i comes back with the permission result, so callers can match it there.
     */
    public final void requestCameraPermission(int i) {
        String[] strArr = new String[1];
        strArr[0] = Manifest.permission.CAMERA;
        EasyPermissions.requestPermissions(this, getString(R.string.acces_permission), i, strArr);
    }

    public final void requestStoragePermission(int i) {
        String str = null;
        // API 33+ asks for READ_MEDIA_IMAGES, 29–32 for READ_EXTERNAL_STORAGE, and below 29 for
        // both write and read storage. hasStoragePermission uses the same branches, so the check
        // and the request ask about the same permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            str = android.Manifest.permission.READ_MEDIA_IMAGES;
            EasyPermissions.requestPermissions(this, getString(R.string.acces_permission), i, str);
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                str = Manifest.permission.READ_EXTERNAL_STORAGE;
                EasyPermissions.requestPermissions(this, getString(R.string.acces_permission), i, str);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.acces_permission), i, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    public final AdSize getBannerAdSize() {
        return AdSize.BANNER;
    }

    public final boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    public final boolean hasStoragePermission() {
        String str = null;
        if (Build.VERSION.SDK_INT >= 33) {
            str = Manifest.permission.READ_MEDIA_IMAGES;
            return EasyPermissions.hasPermissions(this, str);
        } else if (Build.VERSION.SDK_INT >= 29) {
            str = Manifest.permission.READ_EXTERNAL_STORAGE;
            return EasyPermissions.hasPermissions(this, str);
        } else {
            return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Default back action closes the activity; subclasses override it to change what back does.
     */
    public void exitOnBackPressed() {
        finish();

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make sure the main activity is only ever created once
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Objects.equals(Intent.ACTION_MAIN, getIntent().getAction())) {
            finish();
        }
        // Created enabled, so it intercepts every back press rather than letting the default
        // handling run.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitOnBackPressed();

            }
        };
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fade runs only on API 29 and above; older versions leave the decor children as they
        // are.
        if (Build.VERSION.SDK_INT >= 29) {
            Window window = getWindow();
            ViewGroup viewGroup = (ViewGroup) (window != null ? window.getDecorView() : null);
            if (viewGroup != null) {
                fadeChildrenDelayed(viewGroup);
            }
        }
    }
}
