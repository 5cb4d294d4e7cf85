// Stand-in for uCrop's GestureCropImageView: keeps the image covering the crop rectangle, zooms, rotates, pans and pinches,
// and writes the cropped, rotated and scaled bitmap to the output Uri.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {
    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    private float maxScaleMultiplier = 10f;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean positioned;
    OverlayView overlay;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) setImageToWrapCropBounds();
        return true;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /** Width / height of the crop rectangle; 0 takes the image's own ratio once it is loaded. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio == 0 && bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : ratio;
        if (overlay != null && targetAspectRatio > 0) overlay.setTargetAspectRatio(targetAspectRatio);
    }

    @Override
    protected void onBitmapLoaded() {
        setTargetAspectRatio(targetAspectRatio);
    }

    /** The overlay's crop rectangle; the first one places the image centred at the smallest covering scale. */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (bitmap == null) return;
        if (!positioned) {
            positioned = true;
            float scale = getMinScale();
            currentImageMatrix.setScale(scale, scale);
            currentImageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2, cropRect.centerY() - bitmap.getHeight() * scale / 2);
            setImageMatrix(currentImageMatrix);
        } else {
            setImageToWrapCropBounds();
        }
    }

    /** The scale at which the unrotated image just covers the crop rectangle. */
    public float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) return 1f;
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    public float getMaxScale() {
        return getMinScale() * maxScaleMultiplier;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    /** Wrapping happens at once here, so there is no animation to time or cancel. */
    public void setImageToWrapCropBoundsAnimDuration(long duration) {
    }

    public void cancelAllAnimations() {
    }

    /** Scales within [min, max] only. */
    @Override
    public void postScale(float deltaScale, float px, float py) {
        float next = getCurrentScale() * deltaScale;
        if (deltaScale > 1 && next <= getMaxScale() * 1.0001f || deltaScale < 1 && next >= getMinScale() * 0.9999f) {
            super.postScale(deltaScale, px, py);
        }
    }

    /** Rotates about the centre of the crop rectangle. */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY());
    }

    public void zoomInImage(float scale) {
        if (scale <= getMaxScale()) postScale(scale / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
    }

    public void zoomOutImage(float scale) {
        if (scale >= getMinScale()) postScale(scale / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
    }

    /** Scales up and moves the image, at its current angle, until every corner of the crop rectangle lies on it. */
    public void setImageToWrapCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) return;
        double angle = Math.toRadians(getCurrentAngle());
        float cos = (float) Math.abs(Math.cos(angle));
        float sin = (float) Math.abs(Math.sin(angle));
        float needed = Math.max((cropRect.width() * cos + cropRect.height() * sin) / bitmap.getWidth(),
                (cropRect.width() * sin + cropRect.height() * cos) / bitmap.getHeight());
        if (getCurrentScale() < needed) {
            super.postScale(needed / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
        }
        Matrix inverse = new Matrix();
        currentImageMatrix.invert(inverse);
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, corners[i]);
            maxX = Math.max(maxX, corners[i]);
            minY = Math.min(minY, corners[i + 1]);
            maxY = Math.max(maxY, corners[i + 1]);
        }
        // How far the corners stand outside the bitmap, in bitmap pixels, turned into a move in view pixels
        float[] shift = {minX < 0 ? minX : Math.max(0, maxX - bitmap.getWidth()), minY < 0 ? minY : Math.max(0, maxY - bitmap.getHeight())};
        currentImageMatrix.mapVectors(shift);
        postTranslate(shift[0], shift[1]);
    }

    /**
     * Draws the part of the image under the crop rectangle, at the image's scale and angle, into a bitmap of at most the
     * maximum result size and writes it to the output Uri; without changes (configChanged false) the whole image is written.
     */
    public void cropAndSaveImage(boolean configChanged, Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        final Bitmap source = bitmap;
        final Uri output = outputUri;
        final Matrix matrix = new Matrix();
        final RectF crop = new RectF();
        if (configChanged) {
            matrix.set(currentImageMatrix);
            crop.set(cropRect);
        } else if (source != null) {
            crop.set(0, 0, source.getWidth(), source.getHeight());
        }
        final int maxX = maxResultImageSizeX;
        final int maxY = maxResultImageSizeY;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (source == null || crop.isEmpty()) throw new IllegalStateException("No image to crop");
                float scale = scaleOf(matrix);
                float fit = 1f;
                if (maxX > 0 && maxY > 0) {
                    fit = Math.min(1f, Math.min(maxX * scale / crop.width(), maxY * scale / crop.height()));
                }
                int width = Math.max(1, Math.round(crop.width() / scale * fit));
                int height = Math.max(1, Math.round(crop.height() / scale * fit));
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Matrix draw = new Matrix(matrix);
                draw.postTranslate(-crop.left, -crop.top);
                draw.postScale(width / crop.width(), height / crop.height());
                new Canvas(result).drawBitmap(source, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
                try (OutputStream out = new FileOutputStream(output.getPath())) {
                    result.compress(format, quality, out);
                }
                result.recycle();
                RectF image = new RectF(0, 0, source.getWidth(), source.getHeight());
                matrix.mapRect(image);
                int offsetX = Math.round((crop.left - image.left) / scale);
                int offsetY = Math.round((crop.top - image.top) / scale);
                main.post(() -> callback.onBitmapCropped(output, offsetX, offsetY, width, height));
            } catch (Exception e) {
                main.post(() -> callback.onCropFailure(e));
            }
        }).start();
    }
}
