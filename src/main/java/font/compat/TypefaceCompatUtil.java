/*
 * Static helpers that copy font data into uniquely named temporary files in the app cache
 * directory, memory-map files or content URIs read-only, and close streams without throwing.
 * copyStreamToFile, copyResourceToFile and createTempFontFile supply the temp-file path used by
 * mapResourceFont and by the typeface factories, while loadFontUriBuffers maps each successful
 * provider result once per URI.
 */
package font.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import provider.FontProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TypefaceCompatUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The temp file is deleted in finally even after a successful map; the returned buffer, or
     * null on any failure, is all the caller keeps.
     */
    public static ByteBuffer mapResourceFont(Context context, Resources resources, int resId) {
        File file = createTempFontFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!copyResourceToFile(file, resources, resId)) {
                return null;
            }
            return mapFile(file);
        } finally {
            file.delete();
        }
    }

    public static boolean copyResourceToFile(File file, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyStreamToFile(file, inputStream);
        } finally {
            // The resource stream is closed here; when openRawResource throws, the stream is still
            // null and closeQuietly skips it.
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed for this thread during the copy, and the previous StrictMode
        // policy is restored on every exit path, including rethrown errors. The file is
        // overwritten rather than appended to, and the input stream is not closed here.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    closeQuietly(fileOutputStream);
                    StrictMode.setThreadPolicy(oldPolicy);
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
            return false;
        } catch (Throwable throwable) {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
            throw throwable;
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names apart across callers; within one thread, suffixes 0 to
        // 99 are tried and createNewFile claims the first free one, so the call returns null if
        // all 100 exist or if the cache directory is missing.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static ByteBuffer mapFontUri(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // The descriptor and the stream are both closed when the blocks exit, after the whole file
        // has been mapped; a null descriptor or any IOException yields null.
        try (ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (fileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                return map;
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    private static ByteBuffer mapFile(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            FileChannel channel = fileInputStream.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException ignored) {
            return null;
        }
    }

    public static Map<Uri, ByteBuffer> loadFontUriBuffers(Context context, FontProvider.FontEntry[] fonts, CancellationSignal cancellationSignal) {
        HashMap hashMap = new HashMap();
        for (FontProvider.FontEntry font : fonts) {
            // Only entries with result code 0 are mapped. containsKey also matches a URI whose
            // mapping failed and stored null, so each URI is mapped at most once, and null values
            // can appear in the returned unmodifiable map.
            if (font.getResultCode() == 0) {
                Uri uri = font.getUri();
                if (!hashMap.containsKey(uri)) {
                    hashMap.put(uri, mapFontUri(context, cancellationSignal, uri));
                }
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }
}
