/*
 * Declares what every sticker drawn on a Canvas must supply: drawing, placement by centre, angle
 * and scale, mirroring, handle and lock state, alpha and text colour, JSON output and cleanup.
 * Bounds come back as left, top, right and bottom floats next to a Matrix, and applyMatrix takes a
 * matrix from outside. A host view can therefore read and transform any sticker without knowing
 * its subclass.
 */
package com.evrolix.mystickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Base type for canvas-drawn stickers. Setters that return AbstractSticker allow chained calls, and
 * bounds and centre are read back through the getters.
 */
public abstract class AbstractSticker {

    /**
     * Only the angle and handle setters return the sticker for chaining; every other setter
     * returns void.
     */
    public abstract void setScale(float scale);

    public abstract void onRemoved();

    public abstract void setFlipped(boolean flipped);

    public abstract void draw(Canvas canvas);

    public abstract void flipHorizontal();

    public abstract int getAlpha();

    public abstract float getAngle();

    public abstract float getBottom();

    public abstract float getCenterX();

    public abstract float getCenterY();

    public abstract String getTextColor();

    public abstract String toJson();

    public abstract float getLeft();

    public abstract Matrix getMatrix();

    public abstract float getRight();

    public abstract float getTop();

    public abstract boolean isShowHandles();

    public abstract boolean isLocked();

    public abstract void release();

    public abstract AbstractSticker setAngle(float angle);

    public abstract void setControlAlpha(int alpha);

    public abstract void setCenterX(float centerX);

    public abstract void setCenterY(float centerY);

    public abstract AbstractSticker setShowHandles(boolean showView);

    public abstract void setTextColor(String color, int position);

    public abstract void setLocked(boolean b);

    public abstract void applyMatrix(Matrix overlayMatrix);

    /**
     * Direction values.
     */
    public enum Direction {NONE, LEFT, RIGHT, UP, DOWN, CENTER}

}
