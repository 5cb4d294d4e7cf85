/*
 * Builds share and image-pick intents. shareFile first looks for an installed SEND handler whose
 * package name starts with targetPackage and aims the intent at it. If none matches, or
 * targetPackage is null, shareFileFallback offers the same content to any app. Both paths attach
 * the given uri, or else a FileProvider uri for the file, as data and as EXTRA_STREAM, and grant
 * read permission. They then wrap the intent in a chooser and launch it through the result
 * launcher if one is given, or through startActivity otherwise.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.privevel.postermaker.style.StringRes;


import java.io.File;
import java.util.List;

public abstract class ShareUtils {
    // Returns a SEND intent aimed at the first installed app whose package matches targetPackage, or null.
    private static final Intent resolveShareIntent(AppCompatActivity activity, String targetPackage, String mimeType) {
        if (targetPackage == null) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(mimeType);
        // API 33 and above use the ResolveInfoFlags overload and older versions the int overload.
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as
        // startActivity requires.
        List<ResolveInfo> queryIntentActivities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? activity.getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)) : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = queryIntentActivities.size();
        int i = 0;
        while (i < size) {
            String packageName = queryIntentActivities.get(i).activityInfo.packageName;
            // A prefix match lets a targetPackage of "com.example" select "com.example.lite". The
            // first match in query order wins.
            if (packageName == null || !packageName.startsWith(targetPackage)) {
                i++;
            } else {
                intent.setPackage(packageName);
                return intent;
            }
        }
        return null;
    }

    public static final Intent createImagePickerIntent() {
        // Returns the chooser that wraps the gallery PICK intent, so the caller launches the
        // returned intent as is.
        return Intent.createChooser(new Intent("android.intent.action.PICK").setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), "Select picture");
    }

    public static final void shareFile(AppCompatActivity activity, androidx.activity.result.ActivityResultLauncher activityResultLauncher, Uri uri, File file, String targetPackage, boolean isImage) {
        // Any share that is not an image is typed as PDF.
        String mimeType = isImage ? "image/*" : "application/pdf";
        Intent intentResolveShareIntent = resolveShareIntent(activity, targetPackage, mimeType);
        if (intentResolveShareIntent == null) {
            shareFileFallback(activity, activityResultLauncher, uri, file, isImage ? "image/*" : "application/pdf");
            return;
        }
        intentResolveShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentResolveShareIntent.setType(mimeType);
        if (uri != null) {
            intentResolveShareIntent.setDataAndType(uri, mimeType);
            intentResolveShareIntent.putExtra("android.intent.extra.STREAM", uri);
        } else {
            if (file == null) {
                // With neither a uri nor a file there is nothing to attach, so nothing is
                // launched.
                return;
            }
            // The FileProvider authority is the app's package name, so the manifest provider must
            // use that authority and cover the file's directory.
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            intentResolveShareIntent.setDataAndType(contentUri, mimeType);
            intentResolveShareIntent.putExtra("android.intent.extra.STREAM", contentUri);
        }
        // A launcher lets the caller receive a result when the chooser returns; without one the
        // chooser is started with no result expected.
        if (activityResultLauncher != null) {
            Intent intentCreateChooser = Intent.createChooser(intentResolveShareIntent, activity.getString(StringRes.share_chooser_title));
            activityResultLauncher.launch(intentCreateChooser);
            return;
        }
        activity.startActivity(Intent.createChooser(intentResolveShareIntent, activity.getString(StringRes.share_chooser_title)));
    }

    /**
     * A SEND intent with no target package, so the chooser lists every app that accepts the mime
     * type.
     */
    private static final void shareFileFallback(AppCompatActivity activity, androidx.activity.result.ActivityResultLauncher activityResultLauncher, Uri uri, File file, String mimeType) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mimeType);
        if (uri == null) {
            if (file == null) {
                return;
            }
            // Uses the same FileProvider authority rule as shareFile.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        }
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("android.intent.extra.STREAM", uri);
        if (activityResultLauncher != null) {
            Intent intentCreateChooser = Intent.createChooser(intent, activity.getString(StringRes.share_chooser_title));
            activityResultLauncher.launch(intentCreateChooser);
        } else {
            activity.startActivity(Intent.createChooser(intent, activity.getString(StringRes.share_chooser_title)));
        }
    }
}
