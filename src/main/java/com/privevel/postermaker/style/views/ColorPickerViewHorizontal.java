/*
 * A view for picking a colour in HSV, with a saturation/value panel on the left and a vertical hue
 * strip on the right. Sizes start in dp and are scaled to pixels at construction. onSizeChanged
 * derives the content rect and both sub-rects, which drawing, touch handling and the coordinate
 * helpers all read, so a size pass must come before them. Touch and trackball input update hue,
 * saturation and value, then report the combined colour to the listener and redraw. The two
 * gradients are built lazily while drawing and dropped on every resize.
 */
package com.privevel.postermaker.style.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerViewHorizontal extends View {
    /**
     * Alpha, 0 to 255, kept apart from the HSV fields; only setColorAndNotify changes it, and it
     * is attached to every colour reported or returned.
     */
    private int alpha;
    private int borderColor;
    private float borderWidth;
    private RectF contentRect;
    private float density;
    private float drawingOffset;
    /**
     * The area the last touch acted on: 0 for the saturation/value panel, 1 for the hue strip. The
     * trackball reads it to decide what to adjust.
     */
    private int dragTarget;
    /**
     * Hue in degrees, 0 to 360. It is drawn inverted, with 360 at the top of the strip.
     */
    private float hue;
    private RectF hueRect;
    private Shader hueShader;
    private OnColorChangedListener listener;
    private float pointerRadius;
    private Paint pointerPaint;
    private Paint saturationPaint;
    private RectF saturationRect;
    private Shader saturationShader;
    private float sliderWidth;
    private float spacing;
    private float saturation;
    private float value;
    private Paint huePaint;
    private Paint trackerPaint;
    private Paint borderPaint;
    private int trackerColor;
    /**
     * Where the current gesture went down. handleTouch uses it to pick the area for the whole
     * gesture, and null means no gesture is active.
     */
    private Point touchPoint;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }



    public ColorPickerViewHorizontal(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }



    // Hue gradient colors, from 360 degrees down to 0
    private int[] buildHueColors() {
        // 361 entries, one per whole degree with both ends included. Index 0 is hue 360, so the
        // first colour goes to the top of the strip, matching hueToPoint.
        int[] colors = new int[361];
        int hueDegrees = 360;
        int index = 0;
        while (hueDegrees >= 0) {
            colors[index] = Color.HSVToColor(new float[]{hueDegrees, 1.0f, 1.0f});
            hueDegrees--;
            index++;
        }
        return colors;
    }

    /**
     * Takes the largest of pointer radius, border width and one dp, then adds half again. At
     * density 2 the radius is 10, the border 4 and the dp 2, so the offset is 15 px.
     */
    private float computeDrawingOffset() {
        float max = Math.max(this.pointerRadius, this.borderWidth);
        return Math.max(max, this.density * 1.0f) * 1.5f;
    }

    private int measureHeight(int mode, int size) {
        // EXACTLY and AT_MOST both take the whole offered size; only UNSPECIFIED falls back to the
        // preferred height.
        if (mode != View.MeasureSpec.EXACTLY && mode != View.MeasureSpec.AT_MOST) {
            return getPrefferedHeight();
        }
        return size;
    }

    private int measureWidth(int mode, int size) {
        if (mode != View.MeasureSpec.EXACTLY && mode != View.MeasureSpec.AT_MOST) {
            return getPrefferedWidth();
        }
        return size;
    }

    private void drawHueSlider(Canvas canvas) {
        RectF rectF = hueRect;
        borderPaint.setColor(borderColor);
        // Fills a box one pixel larger on every side with the border colour; the hue fill on top
        // leaves a one-pixel frame.
        canvas.drawRect(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f, borderPaint);
        // The gradient depends only on the strip's geometry, so it is built once per size and kept
        // until onSizeChanged clears it.
        if (this.hueShader == null) {
            Shader linearGradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, buildHueColors(), null, Shader.TileMode.CLAMP);
            this.hueShader = linearGradient;
            huePaint.setShader(linearGradient);
        }
        canvas.drawRect(rectF, huePaint);
        Point hueToPoint = hueToPoint(this.hue);
        // The tracker is 4 dp tall, centred on the current hue's y, and widened by borderWidth
        // past both sides of the strip.
        float halfTrackerHeight = (this.density * 4.0f) / 2.0f;
        RectF trackerRect = new RectF();
        trackerRect.left = rectF.left - borderWidth;
        trackerRect.right = rectF.right + borderWidth;
        trackerRect.top = hueToPoint.y - halfTrackerHeight;
        trackerRect.bottom = hueToPoint.y + halfTrackerHeight;
        canvas.drawRoundRect(trackerRect, 2.0f, 2.0f, trackerPaint);
    }

    /**
     * Multiplies a vertical white-to-black gradient by a horizontal white-to-hue gradient. The
     * top-left corner comes out white, the top-right the pure hue, and the whole bottom row black.
     */
    private void drawSaturationPanel(Canvas canvas) {
        RectF rectF = saturationRect;
        borderPaint.setColor(borderColor);
        // The frame starts at the content corner, one pixel above and left of the panel, and ends
        // one pixel past its right and bottom edges.
        canvas.drawRect(contentRect.left, contentRect.top, rectF.right + 1.0f, rectF.bottom + 1.0f, borderPaint);
        if (this.saturationShader == null) {
            this.saturationShader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        // The horizontal gradient follows the current hue, so it is rebuilt and recombined on
        // every draw; only the vertical one is cached.
        int hueColor = Color.HSVToColor(new float[]{this.hue, 1.0f, 1.0f});
        float left = rectF.left;
        float top = rectF.top;
        LinearGradient linearGradient = new LinearGradient(left, top, rectF.right, top, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(this.saturationShader, linearGradient, PorterDuff.Mode.MULTIPLY);
        saturationPaint.setShader(composeShader);
        canvas.drawRect(rectF, saturationPaint);
        Point saturationValueToPoint = saturationValueToPoint(this.saturation, this.value);
        pointerPaint.setColor(Color.BLACK);
        // The pointer is two stroked rings at the current saturation/value: a black ring one dp
        // smaller, then a ring in a fixed colour at the full radius.
        canvas.drawCircle(saturationValueToPoint.x, saturationValueToPoint.y, this.pointerRadius - (this.density * 1.0f), pointerPaint);
        pointerPaint.setColor(-2236963);
        canvas.drawCircle(saturationValueToPoint.x, saturationValueToPoint.y, this.pointerRadius, pointerPaint);
    }

    private Point hueToPoint(float hueDegrees) {
        RectF rectF = this.hueRect;
        float height = rectF.height();
        Point point = new Point();
        // Inverted mapping: with a strip 300 px tall and top at 10, hue 120 lands at 300 - 100 +
        // 10 = 210.
        point.y = (int) ((height - ((hueDegrees * height) / 360.0f)) + rectF.top);
        point.x = (int) rectF.left;
        return point;
    }

    private int getPrefferedHeight() {
        return (int) (this.density * 200.0f);
    }

    private int getPrefferedWidth() {
        // Preferred height for the square part, plus slider width and spacing. At density 2 that
        // is 400 + 60 + 20 = 480 px.
        return (int) (((float) getPrefferedHeight()) + this.sliderWidth + this.spacing);
    }

    /**
     * Turns the constructor's dp defaults into pixels. It runs once, after those fields are set,
     * because each call multiplies them again.
     */
    private void initialize() {
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.pointerRadius *= this.density;
        this.borderWidth *= this.density;
        this.sliderWidth *= this.density;
        this.spacing *= this.density;
        // Must follow the scaling, because the offset is derived from the already scaled radius
        // and border.
        this.drawingOffset = computeDrawingOffset();
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initPaints() {
        this.saturationPaint = new Paint();
        this.pointerPaint = new Paint();
        this.huePaint = new Paint();
        this.trackerPaint = new Paint();
        this.borderPaint = new Paint();
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(this.density * 2.0f);
        pointerPaint.setAntiAlias(true);
        trackerPaint.setColor(this.trackerColor);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(this.density * 2.0f);
        trackerPaint.setAntiAlias(true);
    }

    // Applies the touch to the area where the gesture started
    private boolean handleTouch(MotionEvent motionEvent) {
        // The down point, not the current one, picks the area. A drag that leaves that area keeps
        // adjusting it, with coordinates clamped by the helpers. With no stored down point nothing
        // changes and false is returned.
        Point point = this.touchPoint;
        if (point == null) {
            return false;
        }
        int startX = point.x;
        int startY = point.y;
        if (this.hueRect.contains((float) startX, (float) startY)) {
            this.dragTarget = 1;
            this.hue = yToHue(motionEvent.getY());
            return true;
        } else if (this.saturationRect.contains((float) startX, (float) startY)) {
            this.dragTarget = 0;
            float[] xyToSaturationValue = xyToSaturationValue(motionEvent.getX(), motionEvent.getY());
            this.saturation = xyToSaturationValue[0];
            this.value = xyToSaturationValue[1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clamps y to the strip, then inverts it so the top gives 360 and the bottom 0. With top 10
     * and height 300, y 160 gives 360 - 150 * 360 / 300 = 180.
     */
    private float yToHue(float y) {
        RectF rectF = this.hueRect;
        float height = rectF.height();
        float offset = 0.0f;
        float top = rectF.top;
        if (y >= top) {
            if (y > rectF.bottom) {
                offset = height;
            } else {
                offset = y - top;
            }
        }
        return 360.0f - offset * 360.0f / height;
    }

    /**
     * Clamps both coordinates to the panel and returns {saturation, value}. Saturation grows from
     * 0 to 1 left to right, and value falls from 1 to 0 top to bottom. On a 200 by 200 panel at
     * the origin, (50, 150) gives {0.25, 0.25}.
     */
    private float[] xyToSaturationValue(float x, float y) {
        RectF rectF = this.saturationRect;
        float width = rectF.width();
        float height = rectF.height();
        float offsetY = 0.0f;
        float left = rectF.left;
        float offsetX = x < left ? 0.0f : x > rectF.right ? width : x - left;
        float top = rectF.top;
        if (y < top) {
            offsetY = 0.0f;
        } else if (y > rectF.bottom) {
            offsetY = height;
        } else {
            offsetY = y - top;
        }
        return new float[]{(1.0f / width) * offsetX, 1.0f - ((1.0f / height) * offsetY)};
    }

    /**
     * Inverse of xyToSaturationValue, truncating to whole pixels.
     */
    private Point saturationValueToPoint(float saturation, float value) {
        RectF rectF = this.saturationRect;
        float height = rectF.height();
        float width = rectF.width();
        Point point = new Point();
        point.x = (int) ((saturation * width) + rectF.left);
        point.y = (int) (((1.0f - value) * height) + rectF.top);
        return point;
    }

    private void updateHueRect() {
        // The strip takes the rightmost sliderWidth of the content area, inset one pixel on each
        // side.
        this.hueRect = new RectF((contentRect.right - this.sliderWidth) + 1.0f, contentRect.top + 1.0f, contentRect.right - 1.0f, contentRect.bottom - 1.0f);
    }

    private void updateSaturationRect() {
        // The panel stops sliderWidth plus 2 px plus 16 dp short of the content's right edge,
        // leaving a gap before the strip. Its bottom is the content bottom with no inset.
        this.saturationRect = new RectF(contentRect.left + 1.0f, contentRect.top + 1.0f, contentRect.right - (this.sliderWidth + 2.0f + (density * 16.0f)), contentRect.bottom);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getColor() {
        return Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value});
    }

    public float getDrawingOffset() {
        return this.drawingOffset;
    }

    public int getSliderTrackerColor() {
        return this.trackerColor;
    }

    /**
     * Splits the colour into alpha and HSV. The listener gets a colour rebuilt from those parts,
     * and the view redraws whether or not it notifies.
     */
    public void setColorAndNotify(int color, boolean notify) {
        this.alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
        if (notify) {
            OnColorChangedListener onColorChangedListener = this.listener;
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Whenever nothing changed, including every action other than down, move and up, the event
        // goes to View's default handling. Otherwise the listener gets the new colour, the view
        // redraws and true is returned.
        int action = motionEvent.getAction();
        boolean result = true;
        boolean changed = false;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    result = false;
                } else {
                    changed = handleTouch(motionEvent);
                }
            } else {
                // Clearing the start point first makes handleTouch return false for the release,
                // so the release itself changes no colour.
                this.touchPoint = null;
                changed = handleTouch(motionEvent);
            }
        } else {
            this.touchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            changed = handleTouch(motionEvent);
        }
        if (!changed) {
            return super.onTouchEvent(motionEvent);
        }
        OnColorChangedListener onColorChangedListener = this.listener;
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
        return result;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        float deltaX = motionEvent.getX();
        float deltaY = motionEvent.getY();
        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
            return super.onTrackballEvent(motionEvent);
        }
        int target = this.dragTarget;
        if (target == 0) {
            float newSaturation = this.saturation + (deltaX / 50.0f);
            float newValue = this.value - (deltaY / 50.0f);
            if (newSaturation < 0.0f) {
                newSaturation = 0.0f;
            } else if (newSaturation > 1.0f) {
                newSaturation = 1.0f;
            }
            float clampedValue = 0.0f;
            if (newValue >= 0.0f) {
                clampedValue = newValue > 1.0f ? 1.0f : newValue;
            }
            this.saturation = newSaturation;
            this.value = clampedValue;
        } else if (target != 1) {
            return super.onTrackballEvent(motionEvent);
        } else {
            float newHue = this.hue - (deltaY * 10.0f);
            float clampedHue = 0.0f;
            if (newHue >= 0.0f) {
                clampedHue = newHue > 360.0f ? 360.0f : newHue;
            }
            this.hue = clampedHue;
        }
        OnColorChangedListener onColorChangedListener = this.listener;
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
        return true;
    }

    public void setBorderColor(int color) {
        // The border paint takes this colour on each draw, so storing it and redrawing is enough.
        this.borderColor = color;
        invalidate();
    }

    public void setColor(int color) {
        setColorAndNotify(color, false);
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.listener = onColorChangedListener;
    }

    public void setSliderTrackerColor(int color) {
        this.trackerColor = color;
        // The paint is updated here as well, because initPaints reads trackerColor only once.
        trackerPaint.setColor(this.trackerColor);
        invalidate();
    }

    /**
     * Sets the dp-sized defaults and an opaque starting colour with value 0, which is black,
     * before initialize scales the sizes.
     */
    public ColorPickerViewHorizontal(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.sliderWidth = 30.0f;
        this.spacing = 10.0f;
        this.pointerRadius = 5.0f;
        this.borderWidth = 2.0f;
        this.density = 1.0f;
        this.alpha = 255;
        this.hue = 360.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
        this.trackerColor = -14935012;
        this.borderColor = -9539986;
        this.dragTarget = 0;
        this.touchPoint = null;
        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when padding and offset leave no content area.
        if (!(contentRect.width() <= 0.0f) && !(contentRect.height() <= 0.0f)) {
            drawSaturationPanel(canvas);
            drawHueSlider(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        // Width and height are resolved independently, each from its own spec.
        setMeasuredDimension(measureWidth(mode, size), measureHeight(mode2, size2));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The content area is inset by drawingOffset plus padding. Both sub-rects derive from it
        // and must be recomputed after it; the gradients cached on the old rects are dropped.
        this.hueShader = null;
        this.saturationShader = null;
        this.contentRect = new RectF();
        contentRect.left = this.drawingOffset + getPaddingLeft();
        // With width 480, offset 15 and no padding, content spans 15 to 465.
        contentRect.right = ((float) width) - this.drawingOffset;
        contentRect.right = contentRect.right - ((float) getPaddingRight());
        contentRect.top = drawingOffset + getPaddingTop();
        contentRect.bottom = ((float) height) - this.drawingOffset;
        contentRect.bottom = contentRect.bottom - ((float) getPaddingBottom());
        updateSaturationRect();
        updateHueRect();
    }
}
