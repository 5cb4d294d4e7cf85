/*
 * Static helpers for the file browser: copying a file, locating and creating app storage folders,
 * classifying files by name extension, and converting dp to pixels. The font and cache folder
 * getters build on getFilesDirPath. That method prefers the internal files directory and uses the
 * external one only if the internal lookup throws. isFontFile, isOtfFile, isTtfFile and isZipFile
 * first require a name longer than three characters that contains a dot, then compare
 * getFileExtension's result ignoring case.
 */
package app.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class FileUtils2 {
    /**
     * Copies the whole source with a single transferTo call and returns false on any IOException.
     * FileOutputStream creates or truncates pathTo before any bytes are written. The streams are
     * closed on failure as well.
     */
    public static final boolean copyFile(File file, File pathTo) {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileChannel fileChannelInput = fileInputStream.getChannel();
             FileOutputStream fileOutputStream = new FileOutputStream(pathTo);
             FileChannel fileChannelOutput = fileOutputStream.getChannel()) {
            fileChannelInput.transferTo(0, fileChannelInput.size(), fileChannelOutput);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The directory is created if missing, but the result of mkdirs is ignored, so the returned
     * File may still not exist.
     */
    public static final File getAppFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()){
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * The returned path ends in '/' so that callers can append folder names. If the fallback's
     * external directory is also null, the empty string comes back, and getFontsDir then yields
     * the relative path "fonts/".
     */
    public static final String getFilesDirPath(Context context) {
        try {
            return getAppFilesDir(context).getAbsolutePath() + "/";
        }catch (Exception e) {
            File file = context.getExternalFilesDir("files");
            String path = "";
            if (file!= null){
                if (!file.exists()) file.mkdirs();
                path = file.getAbsolutePath() + "/";
            }
            return path;
        }
    }

    /**
     * Returns the text from the last dot to the end, dot included: "Font.Bold.TTF" gives ".TTF".
     * With no dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException,
     * which is why the callers check contains(".") first.
     */
    public static final String getFileExtension(String str) {
        return str.substring(str.lastIndexOf("."));
    }

    public static final File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Appends font_cache/ to the files path and creates that folder if absent; returns null if
     * anything throws.
     */
    public static final String getFontCacheDir(Context context) {
        try {
            String path = getFilesDirPath(context) + "font_cache/";
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as getFontCacheDir, but for the fonts/ folder.
     */
    public static final String getFontsDir(Context context) {
        try {
            String path = getFilesDirPath(context) + "fonts/";
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts .ttf or .otf in any letter case. The name ".ttf" has four characters, so it passes
     * the length check, and its whole name counts as the extension.
     */
    public static final boolean isFontFile(File file) {
        if (file != null && file.getName().length() > 3) {
            String name = file.getName();
            if (name.contains(".")) {
                if (getFileExtension(name).equalsIgnoreCase(".ttf")) {
                    return true;
                }
                if (getFileExtension(name).equalsIgnoreCase(".otf")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the last dot counts, so "a.otf.zip" is reported as a zip, not as OTF.
     */
    public static final boolean isOtfFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!name.contains(".")) {
            return false;
        }
        return getFileExtension(name).equalsIgnoreCase(".otf");
    }

    public static final boolean isTtfFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!name.contains(".")) {
            return false;
        }
        return getFileExtension(name).equalsIgnoreCase(".ttf");
    }

    public static final boolean isZipFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!name.contains(".")) {
            return false;
        }
        return getFileExtension(name).equalsIgnoreCase(".zip");
    }

    public static final String resolvePath(String str) {
        // Rewrites the platform separator in the path to '/'.
        return kotlin.io.FilesKt.getInvariantSeparatorsPath(new File(str));
    }

    public static final int dpToPx(Context context, int i) {
        // Scales by the physical horizontal density xdpi over the 160 baseline, not by the
        // bucketed density. For example, 56 dp at xdpi 320 gives 112.0 before it is rounded.
        float dp = ((float) i) * (((float) context.getResources().getDisplayMetrics().xdpi) / 160);
        return kotlin.math.MathKt.roundToInt(dp);
    }

    public static final int viewDpToPx(View view, int i) {
        // Uses the view's context, so its display metrics decide the scale.
        Context context = view.getContext();
        return dpToPx(context, i);
    }
}
