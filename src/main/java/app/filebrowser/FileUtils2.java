package app.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import h6.n_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class FileUtils2 {
    /**
     * Copies the whole source with a single transferTo call and returns false on any IOException.
     * FileOutputStream creates or truncates pathTo before any bytes are written.
     */
    public static final boolean copyFile(File file, File pathTo) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            FileChannel fileChannelInput = fileInputStream.getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(pathTo);
            FileChannel fileChannelOutput = fileOutputStream.getChannel();
            fileChannelInput.transferTo(0, fileChannelInput.size(), fileChannelOutput);
            fileChannelInput.close();
            fileChannelOutput.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final File getAppFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()){
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * Uses the external "files" directory only when the internal lookup throws. Returns an empty
     * string when getExternalFilesDir gives null.
     */
    public static final String getFilesDirPath(Context context) {
        try {
            // The trailing slash lets callers append a subdirectory name directly, as
            // getFontCacheDir and getFontsDir do.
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

    public static final String getFileExtension(String str) {
        String substring = str.substring(n_2.g0(str, ".", 0, false, 6, null));
        return substring;
    }

    public static final File getExternalStorageDir() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        return externalStorageDirectory;
    }

    /**
     * Creates font_cache/ on demand. Returns null if anything throws, so callers must handle null.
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
     * Creates fonts/ on demand. Returns null if anything throws, so callers must handle null.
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
     * Judges by the file name only and never reads the contents. Names of three characters or
     * fewer are never treated as fonts.
     */
    public static final boolean isFontFile(File file) {
        if (file != null && file.getName().length() > 3) {
            String name = file.getName();
            if (n_2.O(name, ".", false, 2, null)) {
                String name2 = file.getName();
                if (n_2.w(getFileExtension(name2), ".ttf", true)) {
                    return true;
                }
                String name3 = file.getName();
                if (n_2.w(getFileExtension(name3), ".otf", true)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean isOtfFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!n_2.O(name, ".", false, 2, null)) {
            return false;
        }
        String name2 = file.getName();
        return n_2.w(getFileExtension(name2), ".otf", true);
    }

    public static final boolean isTtfFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!n_2.O(name, ".", false, 2, null)) {
            return false;
        }
        String name2 = file.getName();
        return n_2.w(getFileExtension(name2), ".ttf", true);
    }

    /**
     * Uses the same name-length and dot guards as the font checks, so a null file or a short name
     * is never a zip.
     */
    public static final boolean isZipFile(File file) {
        if (file == null || file.getName().length() <= 3) {
            return false;
        }
        String name = file.getName();
        if (!n_2.O(name, ".", false, 2, null)) {
            return false;
        }
        String name2 = file.getName();
        return n_2.w(getFileExtension(name2), ".zip", true);
    }

    public static final String resolvePath(String str) {
        return U5.b_2.b(new File(str));
    }

    public static final int dpToPx(Context context, int i) {
        // Scales by the physical horizontal density xdpi over the 160 baseline, not by the
        // bucketed density. For example, 56 dp at xdpi 320 gives 112.0 before a6.a_2.a is applied.
        float dp = ((float) i) * (((float) context.getResources().getDisplayMetrics().xdpi) / 160);
        return a6.a_2.a(dp);
    }

    public static final int viewDpToPx(View view, int i) {
        Context context = view.getContext();
        return dpToPx(context, i);
    }
}
