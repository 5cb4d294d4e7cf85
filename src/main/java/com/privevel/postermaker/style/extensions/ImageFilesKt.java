/*
 * Names bitmap images and writes them to shared storage. saveBitmap picks the route by Android
 * version. On Android 10 and later it inserts a MediaStore image row and streams the compressed
 * bitmap into it; on earlier versions it writes a file into a folder named after the app under the
 * external storage root. Both routes name the image with createFileName. The returned pair holds
 * the content Uri on the first route and the File on the second, and is null on failure.
 */
package com.privevel.postermaker.style.extensions;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.postermaker.style.StringRes;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageFilesKt {
    public static final String fileExtension(String e) {
        Intrinsics.checkNotNullParameter(e, "<this>");
        // Takes everything after the last dot; with no dot, lastIndexOf gives -1, so the whole
        // string comes back. For example, "photo.jpg" gives "jpg", "a.tar.gz" gives "gz" and
        // "README" gives "README".
        String substring = e.substring(e.lastIndexOf(".") + 1, e.length());
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    public static final String createFileName(Context context, String type) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(type, "type");
        String string = context.getResources().getString(StringRes.appName);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        String appPrefix = string.replace(" ", "_");
        // type is appended as it is, so it must carry its own dot. With an app name "My App" and
        // type ".png", the result is "My_App_" + package + "_" + millis + ".png"; two calls in the
        // same millisecond give the same name.
        return appPrefix + "_" + context.getPackageName() + "_" + System.currentTimeMillis() + type;
    }

    private static final String createFilePath(Context context, String type) {
        String createFileName = createFileName(context, type);
        // This folder name keeps the spaces of the app name, unlike the file name, and mkdirs also
        // creates any missing parent folders.
        File file = new File(Environment.getExternalStorageDirectory(), context.getString(StringRes.appName));
        if (!file.exists()) {
            file.mkdirs();
        }
        String absolutePath = new File(file, createFileName).getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return absolutePath;
    }

    public static final Pair<Uri, File> saveBitmap(Context context, Bitmap bitmap, String type) {
        Exception exception;
        Throwable error;
        File file;
        Uri uri;
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(type, "type");
        if (bitmap == null) {
            return null;
        }
        try {
            // Android 10+ saves through MediaStore, older versions write to external storage directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ContentValues contentValues = new ContentValues();
                    // Only an exact ".png" selects PNG; any other type, including ".PNG", is saved
                    // as JPEG, both here and when compressing below.
                    contentValues.put("_display_name", createFileName(context, type));
                    if (Intrinsics.areEqual(type, ".png")) {
                        contentValues.put("mime_type", "image/png");
                    } else {
                        contentValues.put("mime_type", "image/jpeg");
                    }
                    // Places the image under Pictures/<app name> in shared storage.
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + context.getApplicationContext().getString(StringRes.appName));
                    ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                    Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
                    Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // If the insert returns null, no stream is opened and nothing is written, yet
                    // the method still returns a pair holding a null Uri.
                    OutputStream openOutputStream = insert != null ? contentResolver.openOutputStream(insert) : null;
                    if (openOutputStream != null) {
                        if (Intrinsics.areEqual(type, ".png")) {
                            // PNG is lossless, so the quality value has no effect here; JPEG is
                            // written at quality 95.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, openOutputStream);
                        }
                    }
                    if (openOutputStream != null) {
                        openOutputStream.flush();
                    }
                    if (openOutputStream != null) {
                        openOutputStream.close();
                    }
                    // The File half is null on this route, so callers must use the Uri.
                    return new Pair<>(insert, null);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                return null;
            }
            try {
                File file2 = new File(createFilePath(context, type));
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                if (Intrinsics.areEqual(type, ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    file = file2;
                    uri = null;
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                    file = file2;
                    uri = null;
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                // On this route the Uri half is null and the File points to the written image.
                return new Pair<>(uri, file);
            } catch (IOException e4) {
                e4.printStackTrace();
                return null;
            }
        } catch (OutOfMemoryError e5) {
            error = e5;
            error.printStackTrace();
            return null;
        } catch (Exception e6) {
            exception = e6;
            exception.printStackTrace();
            return null;
        }
    }

    public static final Pair<Uri, File> saveBitmapFromActivity(AppCompatActivity appCompatActivity, Bitmap bitmap, String type) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "<this>");
        Intrinsics.checkNotNullParameter(type, "type");
        if (bitmap == null) {
            return null;
        }
        Context applicationContext = appCompatActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Delegates with the application context; a null bitmap returns null early, just as
        // saveBitmap would.
        return saveBitmap(applicationContext, bitmap, type);
    }
}
