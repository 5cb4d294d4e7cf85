/*
 * Image target with a fixed size and scale type and no view behind it. Width, height and scale
 * type all come from the constructor. getWrappedView is always null and isCollected is always
 * false. setBitmap and setDrawable return true without keeping the image. The uri serves only to
 * derive getId.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class BaseImageAware implements ImageAware {
    protected final ImageSize imageSize;

    protected final ViewScaleType scaleType;

    protected final String cacheKey;

    /**
     * Null size or scale type is rejected here, so the getters never return null; a null or empty
     * uri is allowed.
     */
    public BaseImageAware(String uri, ImageSize imageSize, ViewScaleType scaleType) {
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

        this.cacheKey = uri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }


    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // Targets with equal uris share an id. With a null or empty uri, Object's identity hash is
        // used instead, so each such instance gets its own id.
        return TextUtils.isEmpty(cacheKey) ? super.hashCode() : cacheKey.hashCode();
    }

    @Override
    public boolean setBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean setDrawable(Drawable drawable) {
        return true;
    }
}
