/*
 * Static helpers for app storage. The directory getters build paths under the internal files
 * directory, or the external app files directory if that lookup throws, and create each directory
 * on demand. The copy, delete and bitmap helpers work on those paths. clearCaches empties the
 * cache, font cache and server template directories but keeps the directories. scaleImage writes
 * into that same cache directory, so clearCaches also removes scaled images. The String getters
 * return paths ending in a slash, so callers can append file names directly; they return null when
 * an exception is caught.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils2 {
    /**
     * Walks the tree depth first: files are deleted, subdirectories are emptied and then removed,
     * and the root is removed only when deleteRoot is true. A missing path or a plain file is left
     * alone. Results of delete are not checked.
     */
    private static void deleteContents(File file, boolean deleteRoot) {
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be read, and the directory is
                // then left as it is.
                if (files == null) {
                    Log.d("_TAG_", "Clean Directory: Failed to list contents of " + file);
                    return;
                }
                for (File file2 : files) {
                    if (!file2.isDirectory()) {
                        file2.delete();
                    } else {
                        deleteContents(file2, true);
                    }
                }
                if (deleteRoot) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCaches(Context context) {
        // Passing false empties only the contents, so all three directories still exist afterward.
        deleteContents(getCacheDir(context), false);
        deleteContents(new File(getFontCacheDir(context)), false);
        deleteContents(new File(getServerTemplateDir(context)), false);
    }

    public static void copyDirectory(File file, File file2) throws IOException {
        // The destination is created before the source is checked, so a missing source still
        // leaves an empty destination directory.
        if (!file2.exists()) {
            file2.mkdirs();
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }
        // This check runs after mkdirs, so the destination can only be a file if a file already
        // existed at that path.
        if (file.isFile() || file2.isFile()) {
            throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
        }
        copyDirectoryContents(file, file2);
    }

    /**
     * Mirrors the tree one level at a time. Each subdirectory gets a directory of the same name
     * and recurses through copyDirectory, and each file goes through copyFile, so files already at
     * the destination are kept unchanged.
     */
    private static void copyDirectoryContents(File file, File file2) throws IOException {
        File[] files = file.listFiles();
        // An empty or unreadable source directory copies nothing.
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file3 : files) {
            if (file3.isDirectory()) {
                File file4 = new File(file2, file3.getName());
                file4.mkdir();
                copyDirectory(file3, file4);
            } else {
                copyFile(file3, new File(file2, file3.getName()));
            }
        }
    }

    /**
     * Writes a lossless PNG. It returns the same bitmap on success, which is already recycled when
     * recycle is true and must not be drawn after that. It returns null on any exception or
     * out-of-memory error.
     */
    public static Bitmap saveBitmap(File file, Bitmap bitmap, boolean recycle) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            if (recycle) {
                bitmap.recycle();
            }
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Copies only when the destination does not exist yet.
    public static void copyFile(File file, File file2) throws IOException {
        if (!file2.exists()) {
            file2.createNewFile();
            try (FileChannel channel = new FileInputStream(file).getChannel();
                 FileChannel channel2 = new FileOutputStream(file2).getChannel()) {
                // Transfers the whole source, from offset 0 for its full size, directly from
                // channel to channel.
                channel.transferTo(0L, channel.size(), channel2);
            }
        }
    }

    public static void deleteRecursively(File file) {
        try {
            // Removes the path and everything beneath it, and only prints errors.
            deleteFiles(file, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing path does nothing. With deleteRoot false, a directory is emptied but kept.
     */
    public static void deleteFiles(File file, boolean deleteRoot) {
        if (!file.exists()) {
            return;
        }
        try {
            deleteContents(file, deleteRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache directory is built on this directly, and the named subdirectories are built on it
     * through getBaseDir.
     */
    public static File getFilesDirectory(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    public static String getArtworkDir(Context context) {
        try {
            // With a base of <files>/, this gives <files>/artwork/. The font, sticker, template
            // and server template getters follow the same pattern.
            String str = getBaseDir(context) + "artwork/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File createScaledFile(Context context) {
        // The millisecond timestamp gives each scaled image its own name.
        return new File(getCacheDir(context), "Scaled_" + System.currentTimeMillis() + ".png");
    }

    public static String getBaseDir(Context context) {
        try {
            return getFilesDirectory(context).getAbsolutePath() + "/";
        } catch (Exception e) {
            // If no external files directory exists either, the base is an empty string. The
            // subdirectory getters then yield relative paths such as "artwork/".
            String absolutePath = "";
            File externalFilesDir = context.getExternalFilesDir("files");
            if (externalFilesDir != null) {
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdirs();
                }
                absolutePath = externalFilesDir.getAbsolutePath() + "/";
            }
            return absolutePath;
        }
    }

    public static String getFontCacheDir(Context context) {
        try {
            String str = getBaseDir(context) + "font_cache/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFontsDir(Context context) {
        try {
            String str = getBaseDir(context) + "fonts/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getCacheDir(Context context) {
        // A subdirectory of the files directory, separate from Context.getCacheDir, so clearCaches
        // is what empties it.
        File file = new File(getFilesDirectory(context), "cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getServerTemplateDir(Context context) {
        try {
            String str = getBaseDir(context) + "server_template/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStickerDir(Context context) {
        try {
            String str = getBaseDir(context) + "sticker/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getTemplateDir(Context context) {
        try {
            String str = getBaseDir(context) + "template/";
            if (!new File(str).exists()) {
                new File(str).mkdirs();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFileText(String str) {
        try {
            InputStream inputStreamNewInputStream = new FileInputStream(str);
            // Sizes the buffer from available(), reads it in one call and decodes the bytes as
            // UTF-8. It returns null on an I/O error.
            byte[] bArr = new byte[inputStreamNewInputStream.available()];
            inputStreamNewInputStream.read(bArr);
            inputStreamNewInputStream.close();
            return new String(bArr, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the image with a sample size fitting the given bounds and saves it as a PNG in the cache.
    public static String scaleImage(Context context, String filePath, double width, double height) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int i = options.outWidth;
        int i2 = options.outHeight;
        // Takes the smaller of the two ratios. A 4000x3000 image with bounds 1000x1000 gives
        // min(4.0, 3.0) = 3.0, so the sample size is 3. An image smaller than the bounds gives a
        // value below 1, which truncates to 0 and decodes at full size.
        double value = Math.min((float) i / width, i2 / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) value;
        Bitmap fileBitmap = BitmapFactory.decodeFile(filePath, options);
        // A path that is not a decodable image gives nothing to scale.
        if (fileBitmap == null) {
            return null;
        }
        // The absolute path of this fresh cache file is the only handle to the result. The decoded
        // bitmap is recycled after writing, and any write failure returns null.
        File file = createScaledFile(context);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            fileBitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
