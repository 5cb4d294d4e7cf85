/*
 * Static image helpers. They build timestamped file names, pick PNG or JPEG from a mime type, read
 * EXIF rotation and read image bounds. saveBitmapToFile chains the format, name and rotation
 * helpers to copy a content URI into a cache file with the rotation applied. startCrop picks a
 * format from the resolved path, sizes the crop from the image bounds, and launches uCrop through
 * an activity result launcher. Failures fall back to fixed values: PNG, 0 degrees, 4096×4096, or a
 * null file.
 */
package app.common;

import androidx.exifinterface.media.ExifInterface;

import kotlin.Pair;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.postermaker.style.R;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageFileUtils {

    /** Build a timestamped PNG filename: `AppName_package_name_timestamp.png` */
    public static final String buildPngFileName(Context ctx) {
        String appName = ctx.getResources().getString(R.string.app_name);
        // Case-sensitive replacement. With app name "My App" and package "a.b.c" at time 123, the
        // result is "My_App_a_b_c_123.png". Two calls in the same millisecond give the same name.
        String appNameReplaced = StringsKt.replace(appName, " ", "_", false);
        String packageName = ctx.getPackageName();
        String str2 = appNameReplaced + "_" + StringsKt.replace(packageName, ".", "_", false);
        String str3 = str2 + "_" + System.currentTimeMillis();
        return str3 + ".png";
    }

    /** Build a timestamped JPEG filename: `AppName_package_name_timestamp.jpeg` */
    public static final String buildJpegFileName(Context ctx) {
        String appName = ctx.getResources().getString(R.string.app_name);
        String appNameReplaced = StringsKt.replace(appName, " ", "_", false);
        String packageName = ctx.getPackageName();
        String str2 = appNameReplaced + "_" + StringsKt.replace(packageName, ".", "_", false);
        String str3 = str2 + "_" + System.currentTimeMillis();
        // Same scheme as buildPngFileName; only the extension differs.
        return str3 + ".jpeg";
    }

    /** Determine compression format based on the URI mime type. */
    public static final Bitmap.CompressFormat getCompressFormat(Uri uri, Context ctx) {
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            // Anything other than "png" becomes JPEG, so "image/jpeg" (extension "jpg") and also
            // "image/webp" both give JPEG.
            String type = contentResolver.getType(uri);
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            String extensionFromMimeType = singleton.getExtensionFromMimeType(type);
            // An unknown type with no extension is treated as PNG.
            if (extensionFromMimeType == null) {
                extensionFromMimeType = "png";
            }
            if ("png".equals(extensionFromMimeType)) {
                return Bitmap.CompressFormat.PNG;
            }
            return Bitmap.CompressFormat.JPEG;
        } catch (Exception e) {
            // Any exception during lookup also falls back to PNG.
            return Bitmap.CompressFormat.PNG;
        }
    }

    /** Read EXIF rotation from a content URI and return degrees (0/90/180/270). */
    public static final int getExifRotation(Uri uri, Context ctx) {
        ContentResolver contentResolver = ctx.getContentResolver();
        // The stream is closed on every exit path; a provider that returns no stream yields 0.
        try (InputStream open = contentResolver.openInputStream(uri)) {
            if (open == null) {
                return 0;
            }
            ExifInterface exifInterface = new ExifInterface(open);
            // Images without an orientation tag read as ORIENTATION_NORMAL.
            int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; flipped or transposed orientations return
            // 0.
            if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_270) return 270;
            else return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Save a bitmap from a content URI to a file, applying its EXIF rotation.
     */
    public static final File saveBitmapToFile(Context ctx, Uri uri) {
        File outputFile = null;
        try {
            Bitmap.CompressFormat compressFormat = getCompressFormat(uri, ctx);
            String fileName = compressFormat == Bitmap.CompressFormat.PNG ? buildPngFileName(ctx) : buildJpegFileName(ctx);
            // The output goes in the directory returned by FileUtils2.getCacheDir, with an
            // extension matching compressFormat.
            outputFile = new File(FileUtils2.getCacheDir(ctx), fileName);
            ContentResolver contentResolver = ctx.getContentResolver();
            // Both streams are closed on success and on failure.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile);
                 InputStream inputStream = contentResolver.openInputStream(uri)) {

                Bitmap originalBitmap = null;
                Bitmap bitmap = null;
                // getExifRotation opens its own stream on the same URI, so the image is read
                // twice.
                int exifRotation = getExifRotation(uri, ctx);

                if (exifRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(exifRotation);
                    // An undecodable stream makes getWidth throw, which the generic catch handles,
                    // so the method returns null.
                    originalBitmap = BitmapFactory.decodeStream(inputStream);
                    // Rotates the full-size bitmap by the EXIF angle with filtering. For 90 or 270
                    // degrees the width and height swap, for example 4000×3000 becomes 3000×4000.
                    bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                    bitmap.compress(compressFormat, 100, outputStream);
                } else {
                    originalBitmap = BitmapFactory.decodeStream(inputStream);
                    // When decoding yields null, nothing is written and the empty file is still
                    // returned.
                    if (originalBitmap != null) originalBitmap.compress(compressFormat, 100, outputStream);
                }
                outputStream.flush();

                // Both bitmaps are recycled only after compress has finished writing.
                if (originalBitmap != null)
                    originalBitmap.recycle();
                if (bitmap != null)
                    bitmap.recycle();
            }

            return outputFile;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Returns null on any failure, including OutOfMemoryError, and leaves no partial file.
        if (outputFile != null)
            outputFile.delete();
        // Callers must handle null.
        return null;
    }

    /** Read image dimensions without loading full bitmap into memory. */
    public static final Pair<Integer, Integer> getImageSize(AppCompatActivity activity, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            ContentResolver contentResolver = activity.getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null)
                return new Pair<>(4096, 4096);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // An undecodable image leaves both values at -1, which startCrop's positive check
            // catches.
            return new Pair<>(options.outWidth, options.outHeight);
        } catch (OutOfMemoryError e) {
            return new Pair<>(4096, 4096);
        } catch (RuntimeException e) {
            return new Pair<>(4096, 4096);
        } catch (IOException e) {
            return new Pair<>(4096, 4096);
        } catch (Exception e) {
            return new Pair<>(4096, 4096);
        }
    }

    /** Start uCrop from any activity for an image cropping flow. */
    public static final void startCrop(AppCompatActivity activity,
                                       ActivityResultLauncher<Intent> launcher,
                                       String inputFilePath,
                                       Uri uri,
                                       boolean isBackground,
                                       String outputDir,
                                       boolean deleteInput) {
        // PNG is the default unless the resolved path shows a JPEG file.
        boolean shouldUsePng = true;
        try {
            String path = FileUtils.getPath(activity.getApplicationContext(), uri);
            // Case-sensitive substring test, so "/x/a.jpeg" chooses JPEG while "/x/a.JPG" stays
            // PNG. ".jpeg" needs its own test because it does not contain ".jpg".
            if (path != null && (StringsKt.indexOf(path, ".jpg", 0, false) > 0 ||

                    StringsKt.indexOf(path, ".jpeg", 0, false) > 0)) {
                shouldUsePng = false;
            }
        } catch (Exception e) {
            // keep PNG when the path cannot be resolved
        }
        String fileName = shouldUsePng ? buildPngFileName(activity) : buildJpegFileName(activity);
        File outputFile = new File(outputDir, fileName);
        UCrop crop = UCrop.of(uri, Uri.fromFile(outputFile));
        Pair<Integer, Integer> imageDimensions = getImageSize(activity, uri);
        UCrop withMaxResultSize;
        // The crop result is capped at the source's own size. Values of -1 or 0 from a failed
        // bounds read fall back to 4096×4096.
        if (imageDimensions.getFirst() > 0 && imageDimensions.getSecond() > 0)
            withMaxResultSize = crop.withMaxResultSize(imageDimensions.getFirst(), imageDimensions.getSecond());
        else
            withMaxResultSize = crop.withMaxResultSize(4096, 4096);

        UCrop.Options options = new UCrop.Options();
        options.setOutputFilePath(outputFile.getAbsolutePath());
        // The input path and its deletable flag are passed through to the crop screen unchanged.
        options.setInputFilePath(inputFilePath);
        options.setInputFileDeletable(deleteInput);
        // Matches the extension chosen for the file name, so the saved bytes fit the file's
        // extension.
        options.setCompressionFormat(shouldUsePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setExtraIsBackgroundOrSticker(isBackground);
        // Backgrounds and stickers get free-style cropping with the bottom controls hidden; other
        // images keep the controls and a fixed crop shape.
        if (isBackground) {
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(true);
        } else {
            options.setHideBottomControls(false);
            options.setFreeStyleCropEnabled(false);
        }
        UCrop withOptions = withMaxResultSize.withOptions(options);
        Intent cropIntent = withOptions.getIntent(activity);
        // The crop result comes back through the launcher's registered callback, not through this
        // method.
        launcher.launch(cropIntent);
    }
}
