/*
 * Keeps a crop frame over a sticker that the user can drag, resize and turn, and draws it as a
 * border plus handle marks. The frame is stored as an unrotated RectF (boundingRect) plus an angle
 * in degrees. Every change goes through rebuildPaths, which turns the corners about a pivot,
 * derives the midpoints and centre that serve as touch handles, rebuilds both paths and
 * invalidates the view. A touch down picks a handle mode and snapshots startRect. Each move builds
 * a candidate rect from that snapshot and the drag vector, and passes it to a resize method or
 * setBounds, which reject sides under 75. setAspectRatio fits a ratio-shaped rect inside the last
 * snapshot in baseRect and switches drags to keep that ratio.
 */
package com.evrolix.mystickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Arrays;

public class StickerCropper {
    /**
     * Rotated frame corners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right, replaced on every rebuildPaths.
     */
    float[] stickerPoints;
    private final ADrawView view;
    /**
     * Unrotated frame in canvas coordinates; the rotation is applied only when corners are
     * computed, so every resize works on plain left/top/right/bottom edges.
     */
    private final RectF boundingRect;
    private Paint borderPaint;
    private final Path borderPath;
    private final Path handlePath;
    private boolean dragging;
    private float downX , downY , downCanvasX , downCanvasY;
    /**
     * Frame as it was at ACTION_DOWN; every ACTION_MOVE builds its candidate from this, so deltas
     * are measured from the down point, not from the previous move.
     */
    private RectF startRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final float[] cornerCoords = new float[8];
    /**
     * Handle positions read by the hit tests in ACTION_DOWN, rebuilt by rebuildPaths; center is
     * also the pivot used by rotateX and rotateY.
     */
    private PointF topMid = new PointF(), leftMid = new PointF(), rightMid = new PointF(), bottomMid = new PointF(), topLeft = new PointF(), topRight = new PointF(), bottomLeft = new PointF(), bottomRight = new PointF(), center = new PointF();
    /**
     * Snapshot taken at construction and at each touch end; fitToAspect always starts from it, so
     * switching ratios repeatedly does not shrink the frame step by step.
     */
    private final RectF baseRect = new RectF();
    /**
     * Width divided by height; stays 0 until setAspectRatio matches a label, and the symmetric
     * drag modes divide by it.
     */
    private float aspectRatio = 0f;
    private String ratioLabel;
    // 0 none, 4 bottom, 5 right, 6 left, 7 top, 8 bottom-right, 9 top-left, 10 top-right, 11 bottom-left, 12 move
    private int touchMode = 0;
    /**
     * Degrees, applied about the pivot chosen in computeCorners.
     */
    private float rotation = 0f;
    /**
     * When set, the border is drawn as a circle instead of the four-sided outline, though the
     * handles stay at the corners.
     */
    private boolean circle = false;
    private boolean edgeAnchored = true; // Keep opposite edge fixed

    /**
     * Order matters: view must be set and both paths created before rebuildPaths, because it
     * resets the paths and calls view.invalidate.
     */
    public StickerCropper(Context context, ADrawView view, Sticker sticker) {
        this.view = view;
        initPaint();
        boundingRect = sticker.getBounds();
        // mapRect writes the sticker's transformed bounds back into the same RectF the cropper
        // keeps as its frame.
        sticker.getMatrix().mapRect(boundingRect);
        // Gives fitToAspect a starting rect before any touch has ended.
        backupRect();
        borderPath = new Path();
        handlePath = new Path();
        rebuildPaths();
    }

    /**
     * One paint, a black 10-pixel stroke with round joins and caps, serves for both the border and
     * the handle marks.
     */
    private void initPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(10f);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setPathEffect(null);
    }

    /**
     * Draws the frame and its handle marks as last rebuilt.
     */
    public void draw(Canvas canvas) {
        canvas.drawPath(borderPath, borderPaint);
        canvas.drawPath(handlePath, borderPaint);
    }

    /**
     * Euclidean distance, computed in double and narrowed to float; rebuildPaths uses it for the
     * circle's diameter.
     */
    protected float distance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    // Length of the handle marks; twice this is the smallest allowed side
    private float minSize() {
        return 37.5f;
    }

    /**
     * The size checks multiply by this and drag deltas divide by it; at 1.0 neither changes.
     */
    public float getScale() {
        return 1.0f;
    }

    // Direction components used for the handle marks and resize corrections; all currently zero
    private double axisX() {
        return 0;
    }

    private double axisY() {
        return 0;
    }

    private double normalX() {
        return 0;
    }

    private double normalY() {
        return 0;
    }

    /**
     * Rebuilds all derived geometry from boundingRect and rotation; each resize, move, rotate and
     * fit calls it after changing either one.
     */
    private void rebuildPaths() {
        stickerPoints = computeCorners();
        topLeft = new PointF(stickerPoints[0], stickerPoints[1]);
        topRight = new PointF(stickerPoints[2], stickerPoints[3]);
        bottomLeft = new PointF(stickerPoints[4], stickerPoints[5]);
        bottomRight = new PointF(stickerPoints[6], stickerPoints[7]);


        // Edge midpoints of the rotated corners, so the side handles sit on the drawn edges at any
        // angle.
        topMid = new PointF((topLeft.x + topRight.x) / 2f, (topLeft.y + topRight.y) / 2f);
        rightMid = new PointF((topRight.x + bottomRight.x) / 2f, (topRight.y + bottomRight.y) / 2f);
        bottomMid = new PointF((bottomRight.x + bottomLeft.x) / 2f, (bottomRight.y + bottomLeft.y) / 2f);
        leftMid = new PointF((topLeft.x + bottomLeft.x) / 2f, (topLeft.y + bottomLeft.y) / 2f);
        // The midpoint of the top-left to bottom-right diagonal is the drawn frame's centre at
        // any rotation. ACTION_UP moves the bounds onto it once a drag ends.
        center = new PointF((bottomRight.x + topLeft.x) / 2f, (bottomRight.y + topLeft.y) / 2f);

        borderPath.reset();
        // Circle radius is half the rotated top edge length; with ratio 1 that is half of both
        // sides.
        if (circle) {
            borderPath.addCircle((topLeft.x + bottomRight.x) / 2f, (topLeft.y + bottomRight.y) / 2f, distance(topLeft.x, topLeft.y, topRight.x, topRight.y) / 2f, Path.Direction.CCW);
        } else {
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.close();
        }
        // Each mark runs from a corner or midpoint along the direction helpers; with those
        // returning zero, every mark segment ends where it starts.
        handlePath.reset();
        handlePath.moveTo(topLeft.x, topLeft.y);
        handlePath.lineTo((float) (topLeft.x + minSize() * axisX()), (float) (topLeft.y + minSize() * axisY()));

        handlePath.moveTo(topLeft.x, topLeft.y);
        handlePath.lineTo((float) (topLeft.x + minSize() * normalX()), (float) (topLeft.y + minSize() * normalY()));

        handlePath.moveTo(topRight.x, topRight.y);
        handlePath.lineTo((float) (topRight.x - minSize() * axisX()), (float) (topRight.y - minSize() * axisY()));

        handlePath.moveTo(topRight.x, topRight.y);
        handlePath.lineTo((float) (topRight.x + minSize() * normalX()), (float) (topRight.y + minSize() * normalY()));

        handlePath.moveTo(bottomRight.x, bottomRight.y);
        handlePath.lineTo((float) (bottomRight.x - minSize() * axisX()), (float) (bottomRight.y - minSize() * axisY()));

        handlePath.moveTo(bottomRight.x, bottomRight.y);
        handlePath.lineTo((float) (bottomRight.x - minSize() * normalX()), (float) (bottomRight.y - minSize() * normalY()));

        handlePath.moveTo(bottomLeft.x, bottomLeft.y);
        handlePath.lineTo((float) (bottomLeft.x + minSize() * axisX()), (float) (bottomLeft.y + minSize() * axisY()));

        handlePath.moveTo(bottomLeft.x, bottomLeft.y);
        handlePath.lineTo((float) (bottomLeft.x - minSize() * normalX()), (float) (bottomLeft.y - minSize() * normalY()));

        handlePath.moveTo(topMid.x, topMid.y);
        handlePath.lineTo((float) (topMid.x + minSize() / 2 * axisX()), (float) (topMid.y + minSize() / 2 * axisY()));
        handlePath.lineTo((float) (topMid.x - minSize() / 2 * axisX()), (float) (topMid.y - minSize() / 2 * axisY()));

        handlePath.moveTo(rightMid.x, rightMid.y);
        handlePath.lineTo((float) (rightMid.x + minSize() / 2 * normalX()), (float) (rightMid.y + minSize() / 2 * normalY()));
        handlePath.lineTo((float) (rightMid.x - minSize() / 2 * normalX()), (float) (rightMid.y - minSize() / 2 * normalY()));

        handlePath.moveTo(bottomMid.x, bottomMid.y);
        handlePath.lineTo((float) (bottomMid.x - minSize() / 2 * axisX()), (float) (bottomMid.y - minSize() / 2 * axisY()));
        handlePath.lineTo((float) (bottomMid.x + minSize() / 2 * axisX()), (float) (bottomMid.y + minSize() / 2 * axisY()));

        handlePath.moveTo(leftMid.x, leftMid.y);
        handlePath.lineTo((float) (leftMid.x + minSize() / 2 * normalX()), (float) (leftMid.y + minSize() / 2 * normalY()));
        handlePath.lineTo((float) (leftMid.x - minSize() / 2 * normalX()), (float) (leftMid.y - minSize() / 2 * normalY()));
        handlePath.moveTo((bottomRight.x + topLeft.x) / 2, (bottomRight.y + topLeft.y) / 2);
        // A 20-pixel circle at the frame centre marks the move handle that ACTION_DOWN tests last.
        handlePath.addCircle((bottomRight.x + topLeft.x) / 2, (bottomRight.y + topLeft.y) / 2, 20, Path.Direction.CW);

        // Requests a redraw so draw paints the new paths.
        view.invalidate();

    }

    /**
     * Tests the handle against the stored down point, not a passed point, so downX and downY must
     * be set first. With a handle at (100,100) and a down at (140,140), 1600+1600 is 3200, within
     * 3600, so it hits.
     */
    private boolean isNearHandle(PointF handle) {
        float hitRadius = 60f;
        float dx = handle.x - downX;
        float dy = handle.y - downY;
        return dx * dx + dy * dy <= Math.pow(hitRadius, 2);
    }

    /**
     * Returns fresh rotated corners; the pivot choice below is what lets ACTION_UP settle the
     * frame without it jumping.
     */
    private float[] computeCorners() {

        // Unrotated corners in the same pair order as the returned array.
        cornerCoords[0] = boundingRect.left;
        cornerCoords[1] = boundingRect.top;
        cornerCoords[2] = boundingRect.right;
        cornerCoords[3] = boundingRect.top;
        cornerCoords[4] = boundingRect.left;
        cornerCoords[5] = boundingRect.bottom;
        cornerCoords[6] = boundingRect.right;
        cornerCoords[7] = boundingRect.bottom;
        // The frame turns about its own centre; during a drag, about the centre it had when the
        // drag began, so the drag moves and resizes it along its own axes.
        RectF pivot = touchMode != 0 ? startRect : boundingRect;
        center = new PointF(pivot.centerX(), pivot.centerY());

        // center is assigned before these calls because rotateX and rotateY read that field as
        // their pivot.
        float[] stickerPoints = {rotateX(boundingRect.left, boundingRect.top), rotateY(boundingRect.left, boundingRect.top), rotateX(boundingRect.right, boundingRect.top), rotateY(boundingRect.right, boundingRect.top), rotateX(boundingRect.left, boundingRect.bottom), rotateY(boundingRect.left, boundingRect.bottom), rotateX(boundingRect.right, boundingRect.bottom), rotateY(boundingRect.right, boundingRect.bottom),};
        Log.d("_TAG_", "getStickerPoints-429: " + Arrays.toString(stickerPoints));
        return stickerPoints;
    }

    /**
     * Standard 2D rotation about center: a point 10 to the right of center goes to center plus
     * (10·cos θ, 10·sin θ). The stored rotation is in degrees, converted for Math.cos and Math.sin.
     */
    private float rotateX(float x, float y) {
        double angle = Math.toRadians(getRotation());
        return (float) ((x - center.x) * Math.cos(angle) - (y - center.y) * Math.sin(angle)) + center.x;
    }

    /**
     * Same rotation as rotateX, giving the y part.
     */
    private float rotateY(float x, float y) {
        double angle = Math.toRadians(getRotation());
        return (float) ((x - center.x) * Math.sin(angle) + (y - center.y) * Math.cos(angle)) + center.y;
    }

    /**
     * Called at construction, at ACTION_POINTER_UP and at ACTION_UP, so baseRect holds the frame
     * from the last touch end.
     */
    private void backupRect() {
        baseRect.set(boundingRect);
    }

    /**
     * Rejects any rect with a side under 75, which also rejects inverted rects whose width or
     * height is negative; a rejected call leaves the frame at its last accepted bounds.
     */
    void setBounds(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        RectF newRect = new RectF(newBounds);
        boundingRect.set(newRect);
        rebuildPaths();
    }

    /**
     * All eight resize methods share this pattern: reject undersized rects, then adjust the
     * dragged edges by a correction scaled by axisX or axisY, which both return 0, so the stored
     * rect equals the requested one.
     */
    void resizeTopLeft(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.left = (float) (newBounds.left + diffWidth * axisX());
        newRect.top = (float) (newBounds.top + diffHeight * axisY());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeTopRight(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.right = (float) (newBounds.right - diffWidth * axisX());
        newRect.top = (float) (newBounds.top - diffHeight * axisY());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeBottomLeft(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.left = (float) (newBounds.left - diffWidth * axisX());
        newRect.bottom = (float) (newBounds.bottom - diffHeight * axisY());


        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeBottomRight(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.right = (float) (newBounds.right - diffWidth * axisX());
        newRect.bottom = (float) (newBounds.bottom - diffHeight * axisY());

        boundingRect.set(newRect);
        rebuildPaths();
    }

    /**
     * For an anchored left drag from left 100 and right 300 with dx 20, the width becomes 180 and
     * is accepted; with dx 130 it would be 70 and be rejected.
     */
    void resizeLeft(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.left = (float) (newBounds.left + diffWidth * axisX());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeRight(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffWidth = (boundingRect.width() - newBounds.width()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.right = (float) (newBounds.right - diffWidth * axisX());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeTop(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.top = (float) (newBounds.top + diffHeight * axisY());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    void resizeBottom(RectF newBounds) {
        if (newBounds.height() * getScale() < minSize() * 2 || newBounds.width() * getScale() < minSize() * 2) {
            return;
        }
        float diffHeight = (boundingRect.height() - newBounds.height()) / 2 * aspectRatio;
        RectF newRect = new RectF(newBounds);
        newRect.bottom = (float) (newBounds.bottom - diffHeight * axisY());
        boundingRect.set(newRect);
        rebuildPaths();
    }

    /**
     * Builds the largest rect of aspectRatio inside baseRect, first at the origin and then shifted
     * onto baseRect's centre; no minimum-size check is made here.
     */
    public void fitToAspect() {

        float centerX = baseRect.centerX(), centerY = baseRect.centerY();
        // Picks the constraining side. For a 400 by 300 base at ratio 1, 400 exceeds 300, so the
        // width becomes 300 with startX 50.
        if (baseRect.width() / aspectRatio > baseRect.height()) {
            float newWidth = baseRect.height() * aspectRatio;
            float startX = Math.abs((baseRect.width() - newWidth) / 2);
            boundingRect.set(startX, 0, newWidth + startX, baseRect.height());
        } else {
            // For a 400 by 300 base at 16:9, 400/1.78 is 225, not over 300, so the height becomes
            // 225 with startY 37.5.
            float newHeight = baseRect.width() / aspectRatio;
            float startY = Math.abs((baseRect.height() - newHeight) / 2);
            boundingRect.set(0, startY, baseRect.width(), newHeight + startY);
        }

        float bCenterX = boundingRect.centerX(), bCenterY = boundingRect.centerY();
        // Shifts the fitted rect so its centre matches baseRect's; the startX and startY offsets
        // above only set the position before this shift.
        boundingRect.offset(-(bCenterX - centerX), -(bCenterY - centerY));
        rebuildPaths();


    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Subtracts the argument, so rotateBy(15) from 0 leaves rotation at -15.
     */
    public void rotateBy(float a) {
        rotation -= a;

        rebuildPaths();
    }

    /**
     * Always clears circle and edgeAnchored, and nothing here sets edgeAnchored back, so after the
     * first call every drag keeps the ratio symmetrically.
     */
    public void setAspectRatio(String ratioLabel) {
        this.ratioLabel = ratioLabel;
        edgeAnchored = false;
        circle = false;
        // A null label throws NullPointerException from the string switch. An unmatched label
        // keeps the previous aspectRatio, but still refits the frame.
        switch (ratioLabel) {
            case "16:9":
                aspectRatio = 16f / 9;
                break;
            case "9:16":
                aspectRatio = 9f / 16;
                break;
            case "1:1":
                aspectRatio = 1;
                break;
            case "Circle":
                circle = true;
                aspectRatio = 1;
                break;
            case "2:3":
                aspectRatio = 2f / 3;
                break;
            case "3:2":
                aspectRatio = 3f / 2;
                break;
            case "4:3":
                aspectRatio = 4f / 3;
                break;
            case "5:4":
                aspectRatio = 5f / 4;
                break;
            case "3:4":
                aspectRatio = 3f / 4;
                break;
            case "4:5":
                aspectRatio = 4f / 5;
                break;
        }
        fitToAspect();
    }

    public void onTouchEvent(MotionEvent event) {
        handleTouch(event);
    }

    public void handleTouch(MotionEvent event) {
        // The int cast truncates each coordinate, so 12.7 becomes 12.0 before any hit test or
        // delta.
        float touchX = (int) view.getCanvasX(event);
        float touchY = (int) view.getCanvasY(event);
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Hit tests and the drag delta both use canvas coordinates, like the handles.
                downX = touchX;
                downY = touchY;
                downCanvasX = touchX;
                downCanvasY = touchY;
                // Snapshot taken before the mode is set, while touchMode is still 0 from the last
                // ACTION_UP.
                startRect = new RectF(boundingRect);

                // The first match wins. Midpoints are tested before corners, so on a 75-wide
                // frame, where a corner is 37.5 from its midpoint, a down near a corner can pick
                // the side handle.
                if (isNearHandle(leftMid)) {
                    dragging = true;
                    setTouchMode(6);
                } else if (isNearHandle(topMid)) {
                    dragging = true;
                    setTouchMode(7);
                } else if (isNearHandle(rightMid)) {
                    dragging = true;
                    setTouchMode(5);
                } else if (isNearHandle(bottomMid)) {
                    dragging = true;
                    setTouchMode(4);
                } else if (isNearHandle(topLeft)) {
                    dragging = true;
                    setTouchMode(9);
                } else if (isNearHandle(topRight)) {
                    dragging = true;
                    setTouchMode(10);
                } else if (isNearHandle(bottomLeft)) {
                    dragging = true;
                    setTouchMode(11);
                } else if (isNearHandle(bottomRight)) {
                    dragging = true;
                    setTouchMode(8);
                } else if (isNearHandle(center)) {
                    dragging = true;
                    setTouchMode(12);
                } else {
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (getTouchMode() != 9 && getTouchMode() != 10 && getTouchMode() != 11 && getTouchMode() != 8 && getTouchMode() != 6 && getTouchMode() != 7 && getTouchMode() != 5 && getTouchMode() != 4) {
                    getTouchMode();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Direction of the drag from the down point, in degrees, brought into 0 to 360.
                float angle = (float) Math.toDegrees(Math.atan2(touchY - downCanvasY, touchX - downCanvasX));
                if (angle < 0f) angle += 360f;

                float dx = (touchX - downCanvasX) / getScale();
                float dy = (touchY - downCanvasY) / getScale();
                Log.d("_TAG_", "ShapeTouchEvent-283: " + dx + " , " + dy);

                // Re-expresses the drag in the frame's unrotated axes. With rotation 90 and a drag
                // 50 straight down, the angle is 90, 90 minus 90 is 0, so dx becomes 50 and dy 0,
                // because the frame's own x axis points down on screen.
                double dist = Math.sqrt(dx * dx + dy * dy);
                dx = (float) (Math.cos(Math.toRadians(angle - getRotation())) * dist);
                dy = (float) (dist * Math.sin(Math.toRadians(angle - getRotation())));

                // Anchored drags move only the grabbed edges. Once setAspectRatio has run, drags
                // also move other edges to keep the ratio.
                if (getTouchMode() == 6) {
                    if (edgeAnchored) {
                        resizeLeft(new RectF(startRect.left + dx, startRect.top, startRect.right, startRect.bottom));
                    } else {
                        // Symmetric mode takes the width's change divided by the ratio off the
                        // height, split between top and bottom. With ratio 1 and dx 20, the width
                        // shrinks by 20, and top and bottom each move in by 10.
                        float half = dx / aspectRatio / 2;
                        resizeLeft(new RectF(startRect.left + dx, startRect.top + half, startRect.right, startRect.bottom - half));
                    }
                } else if (getTouchMode() == 5) {
                    if (edgeAnchored) {
                        resizeRight(new RectF(startRect.left, startRect.top, startRect.right + dx, startRect.bottom));
                    } else {
                        float half = dx / aspectRatio / 2;
                        resizeRight(new RectF(startRect.left, startRect.top - half, startRect.right + dx, startRect.bottom + half));
                    }
                } else if (getTouchMode() == 7) {
                    if (edgeAnchored) {
                        resizeTop(new RectF(startRect.left, startRect.top + dy, startRect.right, startRect.bottom));
                    } else {
                        // The width follows the height by the ratio, split between both sides so
                        // the frame stays centred horizontally.
                        dx = dy * aspectRatio / 2;
                        resizeTop(new RectF(startRect.left + dx, startRect.top + dy, startRect.right - dx, startRect.bottom));
                    }
                } else if (getTouchMode() == 4) {
                    if (edgeAnchored) {
                        resizeBottom(new RectF(startRect.left, startRect.top, startRect.right, startRect.bottom + dy));
                    } else {
                        dx = dy * aspectRatio / 2;
                        resizeBottom(new RectF(startRect.left - dx, startRect.top, startRect.right + dx, startRect.bottom + dy));
                    }
                } else if (getTouchMode() == 9) {
                    if (edgeAnchored) {
                        resizeTopLeft(new RectF(startRect.left + dx, startRect.top + dy, startRect.right, startRect.bottom));
                    } else {
                        // Only dx drives both axes here; the height changes by dx divided by the
                        // ratio. With ratio 1 and dx 20, left and top each move in by 20.
                        resizeTopLeft(new RectF(startRect.left + dx, startRect.top + dx / aspectRatio, startRect.right, startRect.bottom));
                    }
                } else if (getTouchMode() == 10) {
                    if (edgeAnchored) {
                        resizeTopRight(new RectF(startRect.left, startRect.top + dy, startRect.right + dx, startRect.bottom));
                    } else {
                        // Right moves out by dx while top moves up by dx divided by the ratio.
                        // With ratio 1 and dx 20, both grow by 20.
                        resizeTopRight(new RectF(startRect.left, startRect.top - dx / aspectRatio, startRect.right + dx, startRect.bottom));
                    }
                } else if (getTouchMode() == 11) {
                    if (edgeAnchored) {
                        resizeBottomLeft(new RectF(startRect.left + dx, startRect.top, startRect.right, startRect.bottom + dy));
                    } else {
                        // Left moves in by dx while bottom moves up by dx divided by the ratio.
                        // With ratio 1 and dx 20, both shrink by 20.
                        resizeBottomLeft(new RectF(startRect.left + dx, startRect.top, startRect.right, startRect.bottom - dx / aspectRatio));
                    }
                } else if (getTouchMode() == 8) {
                    if (edgeAnchored) {
                        resizeBottomRight(new RectF(startRect.left, startRect.top, startRect.right + dx, startRect.bottom + dy));
                    } else {
                        resizeBottomRight(new RectF(startRect.left, startRect.top, startRect.right + dx, startRect.bottom + dx / aspectRatio));
                    }
                } else if (getTouchMode() == 12) {
                    // Offsetting the unrotated rect by the frame-axis delta, then turning it about
                    // startRect's centre, moves the drawn frame by the screen drag. The size check
                    // passes whenever startRect itself met the minimum.
                    RectF moved = new RectF(startRect);
                    moved.offset(dx, dy);
                    setBounds(moved);
                }

                view.invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger snapshots the frame for fitToAspect without ending the
                // drag mode.
                backupRect();
                view.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A down that misses every handle doesn't set the mode, so after this reset the
                // following moves match no branch and change nothing. The bounds move onto the
                // drawn centre, about which the frame turns from now on.
                boundingRect.offset(center.x - boundingRect.centerX(), center.y - boundingRect.centerY());
                // Back in mode 0, computeCorners pivots on boundingRect, whose centre now equals
                // the drawn centre, so the next rebuild draws the same corners.
                setTouchMode(0);
                // Taken after the recentring so fitToAspect starts from where the frame is drawn.
                backupRect();
                view.invalidate();
                break;
        }
    }

    /**
     * computeCorners reads this to choose its pivot: any nonzero mode turns the frame about
     * startRect's centre.
     */
    public int getTouchMode() {
        return touchMode;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }
}
