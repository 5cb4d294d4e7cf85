/*
 * Forwards to FileUtils2.getCacheDir, so both calls give the same folder; the class is used
 * through its static method.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;

import java.io.File;

public abstract class FileUtils {
    /** The app's private folder for photos taken in the app (filesDir/cache, made on demand). */
    public static File getAppInternalDirectory(Context context) {
        return FileUtils2.getCacheDir(context);
    }
}
