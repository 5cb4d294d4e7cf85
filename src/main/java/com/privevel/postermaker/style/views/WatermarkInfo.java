/*
 * Holds the geometry and content of one watermark badge: box bounds, outline path, logo and label
 * positions, and the label text. WatermarkView fills it in one layout pass and reads it back for
 * drawing and hit tests.
 */
package com.privevel.postermaker.style.views;

import android.graphics.Bitmap;
import android.graphics.Path;

public class WatermarkInfo {
    /**
     * Box bounds in view pixels; all four stay 0 until a layout pass sets them.
     */
    private float bottom = 0;
    private float left = 0;
    private float right = 0;
    private float top = 0;
    /**
     * Built at layout time, but the view's draw pass replaces it with a plain rectangle over the
     * same bounds before drawing.
     */
    private Path path;
    private float repostIconLeft = 0;
    private float repostIconTop = 0;
    /**
     * Starts as an empty string rather than null, so the view's null check lets it draw without
     * visible text before a label is set.
     */
    private String text = "";
    private float textLeft = 0;
    private float textTop = 0;
    private Bitmap userImage = null;
    private float userImageLeft = 0;
    private float userImageTop = 0;
    private float textWidth = 0;

    /**
     * Package-private, so only classes in this package create instances.
     */
    WatermarkInfo() {
    }

    @Override
    public String toString() {
        // The repost icon is printed as a fixed null; only its offsets come from fields.
        return "Watermark{left=" + this.left + ", right=" + this.right + ", top=" + this.top + ", bottom=" + this.bottom + ", path=" + this.path + ", repostIcon= this.repostIcon=null, repostIconLeft=" + this.repostIconLeft + ", repostIconTop=" + this.repostIconTop + ", userImage=" + this.userImage + ", userImageLeft=" + this.userImageLeft + ", userImageTop=" + this.userImageTop + ", text='" + this.text + '\'' + ", textWidth=" + this.textWidth + ", textLeft=" + this.textLeft + ", textTop=" + this.textTop + '}';
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getLeft() {
        return this.left;
    }

    public Path getPath() {
        return this.path;
    }

    public float getRight() {
        return this.right;
    }

    public String getText() {
        return this.text;
    }

    public float getTextLeft() {
        return this.textLeft;
    }

    public float getTextTop() {
        return this.textTop;
    }

    public float getTop() {
        return this.top;
    }

    public Bitmap getUserImage() {
        return this.userImage;
    }

    public float getUserImageLeft() {
        return this.userImageLeft;
    }

    public float getUserImageTop() {
        return this.userImageTop;
    }

    public void setBottom(float f) {
        this.bottom = f;
    }

    public void setLeft(float f) {
        this.left = f;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setRepostIconLeft(float f) {
        this.repostIconLeft = f;
    }

    public void setRepostIconTop(float f) {
        this.repostIconTop = f;
    }

    public void setRight(float f) {
        this.right = f;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setTextLeft(float f) {
        this.textLeft = f;
    }

    public void setTextTop(float f) {
        this.textTop = f;
    }

    public void setTop(float f) {
        this.top = f;
    }

    public void setUserImage(Bitmap bitmap) {
        this.userImage = bitmap;
    }

    public void setUserImageLeft(float f) {
        this.userImageLeft = f;
    }

    public void setUserImageTop(float f) {
        this.userImageTop = f;
    }
}
