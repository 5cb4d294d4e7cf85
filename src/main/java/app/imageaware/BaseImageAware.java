package app.imageaware;

import Q4.e_2;
import Q4.h_2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

/**
 * A target with no view: sizes come from imageSize, and images passed to setBitmap and setDrawable
 * are accepted and dropped.
 */
public class BaseImageAware implements ImageAware {
    protected final e_2 imageSize;

    protected final h_2 scaleType;

    protected final String cacheKey;

    public BaseImageAware(String uri, e_2 imageSize, h_2 scaleType) {
        // Size and scale type are required. The uri may be null or empty, which getId handles.
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

        this.cacheKey = uri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }


    @Override
    public int getWidth() {
        return imageSize.b();
    }

    @Override
    public int getHeight() {
        return imageSize.a();
    }

    @Override
    public h_2 getScaleType() {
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
        // Without a uri, Object's identity hash gives each instance its own id. Instances with the
        // same uri share an id.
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
