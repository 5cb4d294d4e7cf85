// Stand-in for uCrop's OverlayView: the crop rectangle of the target ratio inside the padding, dimmed outside, with frame and
// grid; in freestyle mode its corners can be dragged.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {
    private final RectF cropViewRect = new RectF();
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private float targetAspectRatio;
    private boolean freestyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    private int activeCorner = -1;
    GestureCropImageView cropImageView;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        dimmedPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedPaint.setColor(color);
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
    }

    public void setCropGridRowCount(int count) {
        cropGridRowCount = count;
    }

    public void setCropGridColumnCount(int count) {
        cropGridColumnCount = count;
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setCropGridCornerColor(int color) {
        cornerPaint.setColor(color);
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        if (getWidth() > 0) setupCropBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (targetAspectRatio > 0) setupCropBounds();
    }

    /** The largest rectangle of the target ratio, centred inside the padding. */
    private void setupCropBounds() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        float w = width;
        float h = width / targetAspectRatio;
        if (h > height) {
            h = height;
            w = height * targetAspectRatio;
        }
        cropViewRect.set(left + (width - w) / 2, top + (height - h) / 2, left + (width + w) / 2, top + (height + h) / 2);
        invalidate();
        if (cropImageView != null) cropImageView.setCropRect(cropViewRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropViewRect.isEmpty()) return;
        Path dimmed = new Path();
        dimmed.setFillType(Path.FillType.EVEN_ODD);
        dimmed.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleDimmedLayer) dimmed.addOval(cropViewRect, Path.Direction.CW);
        else dimmed.addRect(cropViewRect, Path.Direction.CW);
        canvas.drawPath(dimmed, dimmedPaint);
        RectF r = cropViewRect;
        if (showCropGrid) {
            for (int i = 1; i <= cropGridRowCount; i++) {
                float y = r.top + r.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(r.left, y, r.right, y, gridPaint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = r.left + r.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, r.top, x, r.bottom, gridPaint);
            }
        }
        if (showCropFrame) canvas.drawRect(r, framePaint);
        if (freestyleCropEnabled) {
            float l = touchRadius / 2;
            canvas.drawLines(new float[]{r.left, r.top, r.left + l, r.top, r.left, r.top, r.left, r.top + l,
                    r.right, r.top, r.right - l, r.top, r.right, r.top, r.right, r.top + l,
                    r.right, r.bottom, r.right - l, r.bottom, r.right, r.bottom, r.right, r.bottom - l,
                    r.left, r.bottom, r.left + l, r.bottom, r.left, r.bottom, r.left, r.bottom - l}, cornerPaint);
        }
    }

    /** In freestyle mode a corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) follows the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropViewRect.isEmpty()) return false;
        float x = Math.max(getPaddingLeft(), Math.min(event.getX(), getWidth() - getPaddingRight()));
        float y = Math.max(getPaddingTop(), Math.min(event.getY(), getHeight() - getPaddingBottom()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeCorner = -1;
                float[] corners = {cropViewRect.left, cropViewRect.top, cropViewRect.right, cropViewRect.top,
                        cropViewRect.right, cropViewRect.bottom, cropViewRect.left, cropViewRect.bottom};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(event.getX() - corners[2 * i], event.getY() - corners[2 * i + 1]) <= touchRadius) activeCorner = i;
                }
                return activeCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (activeCorner < 0) return false;
                float min = 2 * touchRadius;
                if (activeCorner == 0 || activeCorner == 3) cropViewRect.left = Math.min(x, cropViewRect.right - min);
                else cropViewRect.right = Math.max(x, cropViewRect.left + min);
                if (activeCorner == 0 || activeCorner == 1) cropViewRect.top = Math.min(y, cropViewRect.bottom - min);
                else cropViewRect.bottom = Math.max(y, cropViewRect.top + min);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeCorner < 0) return false;
                activeCorner = -1;
                if (cropImageView != null) cropImageView.setCropRect(cropViewRect);
                return true;
            default:
                return activeCorner >= 0;
        }
    }
}
