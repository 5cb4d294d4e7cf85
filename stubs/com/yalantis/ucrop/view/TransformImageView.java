// Stand-in for uCrop's TransformImageView: shows a bitmap through a matrix (scale, rotate, move) and decodes it from a Uri off the main thread.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends AppCompatImageView {
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentImageMatrix = new Matrix();
    protected Bitmap bitmap;
    protected Uri outputUri;
    private TransformImageListener listener;
    private int maxBitmapSize;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.listener = listener;
    }

    /** Larger images are decoded at a power-of-two fraction of their size; 0 means 4096 px. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public void setImageUri(Uri imageUri, Uri outputUri) {
        this.outputUri = outputUri;
        final int maxSize = maxBitmapSize > 0 ? maxBitmapSize : 4096;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = open(imageUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
                    options.inSampleSize *= 2;
                }
                Bitmap decoded;
                try (InputStream in = open(imageUri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IOException("Cannot decode " + imageUri);
                }
                main.post(() -> {
                    bitmap = decoded;
                    setImageBitmap(decoded);
                    onBitmapLoaded();
                    if (listener != null) listener.onLoadComplete();
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (listener != null) listener.onLoadFailure(e);
                });
            }
        }).start();
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    /** Called on the main thread once the bitmap is shown, before the listener hears of it. */
    protected void onBitmapLoaded() {
    }

    static float scaleOf(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public float getCurrentScale() {
        return scaleOf(currentImageMatrix);
    }

    public float getCurrentAngle() {
        float[] v = new float[9];
        currentImageMatrix.getValues(v);
        return (float) -Math.toDegrees(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]));
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (listener != null) listener.onScale(getCurrentScale());
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (listener != null) listener.onRotate(getCurrentAngle());
        }
    }

    public void postTranslate(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            currentImageMatrix.postTranslate(dx, dy);
            setImageMatrix(currentImageMatrix);
        }
    }
}
