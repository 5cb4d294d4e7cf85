package app.imageaware;

import Q4.h_2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * BaseImageAware always accepts setBitmap and setDrawable and never reports itself collected.
 */
@SuppressWarnings("unused")
public interface ImageAware {

    int getWidth();

    int getHeight();

    h_2 getScaleType();

    View getWrappedView();

    boolean isCollected();

    /**
     * Returns the ID of this image aware
     */
    int getId();

    boolean setBitmap(Bitmap bitmap);

    boolean setDrawable(Drawable drawable);

}
