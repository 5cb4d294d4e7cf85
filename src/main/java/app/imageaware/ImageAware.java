/*
 * Contract for an image target: its size and scale type, the view behind it if any, whether it is
 * collected, an id, and methods that receive a loaded bitmap or drawable.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

@SuppressWarnings("unused")
public interface ImageAware {

    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    View getWrappedView();

    boolean isCollected();

    /**
     * Returns the ID of this image aware
     */
    int getId();

    boolean setBitmap(Bitmap bitmap);

    boolean setDrawable(Drawable drawable);

}
