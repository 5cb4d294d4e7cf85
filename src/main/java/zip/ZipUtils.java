/*
 * Runs synchronously on the calling thread. onStart always comes first, then exactly one of
 * onFailure or onSuccess.
 */
package zip;

import callbacks.UnzipCallback;

import net.lingala.zip4j.ZipFile;

/** Extracts a password-protected zip with zip4j and reports the outcome to its callback. */
public final class ZipUtils {
    private ZipUtils() {
    }

    public static void unzip(String zipPath, String destDir, String password, UnzipCallback callback) {
        callback.onStart();
        // Any exception is caught below and reported as onFailure. That includes one thrown while
        // opening the archive, a null password, or a failure when closing the zip.
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.extractAll(destDir);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        // Reached only when both extraction and closing the zip succeeded.
        callback.onSuccess();
    }
}
