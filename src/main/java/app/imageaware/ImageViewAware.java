/*
 * Image target around an ImageView held through the ViewAware base's viewRef. When the base
 * reports no positive width or height, it falls back to the ImageView's max width or height, read
 * by reflection. The scale type comes from the ImageView while viewRef still returns it. Bitmaps
 * and drawables are set directly on the view, and an AnimationDrawable is also started.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class ImageViewAware extends ViewAware {
    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }

    // Reads a private int field of ImageView by reflection; 0 when unset or unreadable
    private static int getImageViewIntField(Object object, String fieldName) {
        int fieldValue;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = (Integer) field.get(object);
            //noinspection ConstantConditions
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        // viewRef.get() may return null; then the base class supplies the scale type.
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    @Override
    protected void setBitmapToView(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void setDrawableToView(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);

        // An AnimationDrawable does not play by itself; start() begins its frame sequence once it
        // is set on the view.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // Example: a base height of 0 with a max height of 300 px gives 300; with no max height
        // set, the result stays 0.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = getImageViewIntField(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = getImageViewIntField(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    public ImageView getWrappedView() {
        // The cast holds because the constructor accepts only an ImageView.
        return (ImageView) super.getWrappedView();
    }
}
