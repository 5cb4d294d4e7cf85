// Stand-in for GPUImage's GPUImageView (OpenGL is not available under Robolectric): it holds and shows the image and the filter; captures hand the image back.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Shows the background image and keeps the filter set on it. The filter is not drawn (no GL);
 * capture returns the image as held.
 */
public class GPUImageView extends FrameLayout {

    public interface OnImageLoaded {
        void onImageLoaded(Bitmap bitmap);
    }

    /** The image holder getGPUImage gives; deleteImage drops the image. */
    public class ImageHolder {
        public void deleteImage() {
            bitmap = null;
            imageView.setImageBitmap(null);
        }
    }

    private final ImageView imageView;
    private final ImageHolder holder = new ImageHolder();
    private Bitmap bitmap;
    private GPUImageFilter filter = new GPUImageFilter();
    private int width, height;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageHolder getGPUImage() {
        return holder;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        imageView.setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** The size the image is rendered at. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setParam(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Decodes the file, shows it and passes it to the callback (null when it can't be read). */
    public void setImage(File file, OnImageLoaded callback) {
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (decoded != null) {
            setImage(decoded);
        }
        callback.onImageLoaded(decoded);
    }

    public void requestRender() {
        imageView.invalidate();
    }

    /** The image at the render size (setSize), or as held when no size was set. */
    public Bitmap capture() throws InterruptedException {
        if (bitmap == null) {
            return null;
        }
        return width > 0 && height > 0 ? captureDirect(width, height) : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The image scaled to width x height, always a new bitmap (callers recycle it). */
    public Bitmap captureDirect(int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return scaled == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : scaled;
    }
}
