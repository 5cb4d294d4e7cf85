/*
 * Renders an HSV color picker: a saturation/value square on the left and a vertical hue strip on
 * the right, both laid out inside a content rectangle that onSizeChanged recomputes. A press picks
 * a panel by where it began, and each position is then mapped to hue or to saturation and value.
 * Trackball moves nudge whichever panel was touched last. The fields alpha, hue, saturation and
 * value hold the color, which getColor and the listener receive as one ARGB int. Gradients are
 * cached until the size changes, and every change ends in invalidate so onDraw repaints from that
 * state.
 */
package com.privevel.postermaker.views;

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
     * Opacity from 0 to 255, set only by setColorInternal; the touch and trackball handlers never
     * change it.
     */
    private int alpha;
    /**
     * Hue in degrees from 0 to 360, where 360 sits at the top of the strip and 0 at the bottom.
     */
    private float hue;
    /**
     * Saturation and value both run from 0 to 1; they map to the x position and the inverted y
     * position in the square.
     */
    private float saturation;
    private float value;

    private Paint satValPaint;
    private Paint trackerPaint;
    private Paint huePaint;
    private Paint sliderTrackerPaint;
    private Paint borderPaint;

    private Shader valShader;
    private Shader hueShader;

    /**
     * 0 when the square was last touched and 1 for the hue strip; onTrackballEvent reads it to
     * decide which values to change.
     */
    private int touchMode;

    private float sliderTrackerOffset;
    private float sliderTrackerSize;

    private float hueOffset;
    private float hueThickness;
    /**
     * Holds the display density once applayDensity runs, and serves as the dp-to-pixel factor for
     * sizes and stroke widths.
     */
    private float huePanelHeight;

    /**
     * Margin around the content so the trackers, which reach past the panels, stay inside the
     * view.
     */
    private float drawingOffset;

    /**
     * Where the current press began, or null when none is in progress; handleTouch picks the panel
     * from it.
     */
    private Point startTouchPoint;

    private RectF satValRect;
    private RectF hueRect;
    /**
     * Padded drawing area; it is null until the first onSizeChanged, which must run before onDraw.
     */
    private RectF contentRect;


    private int sliderTrackerColor;
    private int borderColor;
    private OnColorChangedListener listener;

    public ColorPickerViewHorizontal(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Defaults are in dp and are scaled by applayDensity at the end; hue 360 with saturation and
     * value 0 starts the picker at opaque black.
     */
    public ColorPickerViewHorizontal(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.hueThickness = 30.0f;
        this.sliderTrackerOffset = 10.0f;
        this.sliderTrackerSize = 5.0f;
        this.hueOffset = 2.0f;
        this.huePanelHeight = 1.0f;
        this.alpha = 255;
        this.hue = 360.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
        this.sliderTrackerColor = -14935012;
        this.borderColor = -9539986;
        this.touchMode = 0;
        this.startTouchPoint = null;
        applayDensity();
    }

    /**
     * Takes the largest of tracker radius, tracker overhang and density, then adds half again; at
     * density 2 that is max(10, 4, 2) × 1.5 = 15 px.
     */
    private float computeDrawingOffset() {
        return Math.max(Math.max(this.sliderTrackerSize, this.hueOffset), 1.0f * this.huePanelHeight) * 1.5f;
    }

    /**
     * Builds 361 fully saturated colors running from hue 360 down to 0, so index 0 paints the top
     * of the strip, matching hueToPoint and yToHue.
     */
    private int[] buildHueColors() {
        int[] iArr = new int[361];

        int i = 360;
        for (int i2 = 0; i2 < iArr.length; i2++) {
            iArr[i2] = Color.HSVToColor(new float[]{(float) i, 1.0f, 1.0f});
            i--;
        }
        return iArr;
    }

    /**
     * 200 dp in pixels, e.g. 400 at density 2.
     */
    private int getPrefferedHeight() {
        return (int) ((this.huePanelHeight * 200.0f));
    }

    /**
     * Square side plus strip width and tracker offset: at density 2, 400 + 60 + 20 = 480.
     */
    private int getPrefferedWidth() {
        return (int) (((float) getPrefferedHeight()) + this.hueThickness + this.sliderTrackerOffset);
    }

    private int measureHeight(int i, int i2) {
        // These two values are MeasureSpec.AT_MOST and EXACTLY, which take the parent's size as
        // given; only UNSPECIFIED falls back to the preferred size.
        if (i == Integer.MIN_VALUE || i == 1073741824) {
            return i2;
        }
        return getPrefferedHeight();
    }

    private int measureWidth(int i, int i2) {
        // Same rule as measureHeight, with the preferred width as the fallback.
        if (i == Integer.MIN_VALUE || i == 1073741824) {
            return i2;
        }
        return getPrefferedWidth();
    }

    /**
     * Draws a border 1 px outside the strip, fills the strip with the hue gradient, then draws a
     * rounded tracker at the current hue.
     */
    private void drawHueSlider(Canvas canvas) {
        RectF rectF = this.hueRect;
        this.borderPaint.setColor(this.borderColor);
        canvas.drawRect(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f, this.borderPaint);
        // The gradient is built once per size and reused; onSizeChanged clears it so that it
        // follows the new rect.
        if (this.hueShader == null) {
            Shader gradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, buildHueColors(), null, Shader.TileMode.CLAMP);
            this.hueShader = gradient;
            this.huePaint.setShader(gradient);
        }
        float f = this.huePanelHeight;
        canvas.drawRect(rectF, this.huePaint);
        // Half the tracker height is 2 × density, so the tracker is 4 dp tall; its rect overhangs
        // the strip by hueOffset on both sides.
        float f2 = (f * 4.0f) / 2.0f;
        Point hueToPoint = hueToPoint(this.hue);
        RectF rectF2 = new RectF();
        rectF2.left = rectF.left - this.hueOffset;
        rectF2.right = rectF.right + this.hueOffset;
        rectF2.top = ((float) hueToPoint.y) - f2;
        rectF2.bottom = ((float) hueToPoint.y) + f2;
        canvas.drawRoundRect(rectF2, 2.0f, 2.0f, this.sliderTrackerPaint);
    }

    /**
     * Inverts yToHue, putting hue 360 on the top edge and 0 on the bottom; on a 300 px strip, hue
     * 120 gives 300 − 100 = 200 px below the top. x is fixed at the strip's left edge.
     */
    private Point hueToPoint(float f) {
        RectF rectF = this.hueRect;
        float height = rectF.height();
        Point point = new Point();
        point.y = (int) (height - ((f * height) / 360.0f) + rectF.top);
        point.x = (int) rectF.left;
        return point;
    }

    /**
     * Saturation scales across the width from the left edge, and value is flipped so 1 is the top;
     * on a 200 × 200 square, (0.25, 0.75) gives left + 50 and top + 50.
     */
    private Point satValToPoint(float f, float f2) {
        RectF rectF = this.satValRect;
        float height = rectF.height();
        float width = rectF.width();
        Point point = new Point();
        point.x = (int) (rectF.left + (width * f));
        point.y = (int) ((1.0f - f2) * height + rectF.top);
        return point;
    }

    /**
     * Positions above or below the strip are clamped to its edges, so the result always lies in
     * 0..360; on a 300 px strip, y = top + 75 gives 360 − 90 = 270.
     */
    private float yToHue(float f) {
        RectF rectF = this.hueRect;
        float height = rectF.height();
        if (f < rectF.top) {
            f = 0.0f;
        } else if (f <= rectF.bottom) {
            f -= rectF.top;
        } else {
            f = height;
        }
        return 360.0f - ((f * 360.0f) / height);
    }

    /**
     * Clamps x and y into the square, then returns saturation as the x fraction and value as one
     * minus the y fraction; on 200 × 200, left + 50 and top + 150 give 0.25 and 0.25.
     */
    private float[] xyToSatVal(float f, float f2) {
        float f3;
        float f4;
        RectF rectF = this.satValRect;
        float[] fArr = new float[2];
        float width = rectF.width();
        float height = rectF.height();
        if (f < rectF.left) {
            f3 = 0.0f;
        } else if (f <= rectF.right) {
            f3 = f - rectF.left;
        } else {
            f3 = width;
        }
        if (f2 < rectF.top) {
            f4 = 0.0f;
        } else if (f2 <= rectF.bottom) {
            f4 = f2 - rectF.top;
        } else {
            f4 = height;
        }

        fArr[0] = (1.0f / width) * f3;
        fArr[1] = 1.0f - ((1.0f / height) * f4);
        return fArr;
    }

    /**
     * The strip is hueThickness wide against the content's right edge, inset 1 px on each side so
     * its border fits.
     */
    private void updateHueRect() {
        RectF rectF = this.contentRect;
        float f = rectF.right;
        this.hueRect = new RectF(f - this.hueThickness + 1.0f, rectF.top + 1.0f, rectF.right - 1.0f, rectF.bottom - 1.0f);
    }

    /**
     * The square takes the rest on the left; its right edge leaves room for the strip plus 2 px
     * and 16 dp of gap, e.g. 60 + 2 + 32 = 94 px at density 2.
     */
    private void updateSatValRect() {
        RectF rectF = this.contentRect;
        float height = rectF.height();
        this.satValRect = new RectF(rectF.left + 1.0f, rectF.top + 1.0f, rectF.right - (this.hueThickness + 2.0f + (16.0f * this.huePanelHeight)), rectF.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when padding and offset leave no room, e.g. in a view smaller than twice
        // drawingOffset.
        if (!(this.contentRect.width() <= 0.0f || this.contentRect.height() <= 0.0f)) {
            drawSatValPanel(canvas);
            drawHueSlider(canvas);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int mode = MeasureSpec.getMode(i);
        int mode2 = MeasureSpec.getMode(i2);
        int size = MeasureSpec.getSize(i);
        int size2 = MeasureSpec.getSize(i2);
        setMeasuredDimension(measureWidth(mode, size), measureHeight(mode2, size2));
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // contentRect is inset by drawingOffset plus padding on each side. It must be set before
        // the two update calls, which derive their rects from it. The gradients cached on the old
        // rects are dropped.
        this.hueShader = null;
        this.valShader = null;
        this.contentRect = new RectF();
        RectF rectF = this.contentRect;
        rectF.left = this.drawingOffset + ((float) getPaddingLeft());
        this.contentRect.right = (((float) i) - this.drawingOffset) - ((float) getPaddingRight());
        this.contentRect.top = this.drawingOffset + ((float) getPaddingTop());
        this.contentRect.bottom = (((float) i2) - this.drawingOffset) - ((float) getPaddingBottom());
        updateSatValRect();
        updateHueRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z;
        // Actions 0, 1 and 2 are down, up and move. The start point is stored on down, so later
        // moves keep editing the panel where the press began, with clamped values, even after
        // leaving it.
        switch (motionEvent.getAction()) {
            case 0:
                this.startTouchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                z = handleTouch(motionEvent);
                break;
            case 1:
                this.startTouchPoint = null;
                z = handleTouch(motionEvent);
                break;
            case 2:
                z = handleTouch(motionEvent);
                break;
            default:
                z = false;
                break;
        }
        // Events that changed no value go to the base class; otherwise the new ARGB color is sent
        // to the listener and the view is redrawn.
        if (!z) {
            return super.onTouchEvent(motionEvent);
        }
        if (this.listener != null) {
            this.listener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
        return true;
    }

    /**
     * Tests the hue strip first, records touchMode for the trackball and converts the current
     * position; returns false when the press began outside both panels.
     */
    private boolean handleTouch(MotionEvent motionEvent) {
        if (this.startTouchPoint == null) {
            return false;
        }
        int i = this.startTouchPoint.x;
        int i2 = this.startTouchPoint.y;

        if (this.hueRect.contains((float) i, (float) i2)) {
            this.touchMode = 1;
            this.hue = yToHue(motionEvent.getY());
        } else {
            if (!this.satValRect.contains((float) i, (float) i2)) {
                return false;
            }
            this.touchMode = 0;
            float[] xyToSatVal = xyToSatVal(motionEvent.getX(), motionEvent.getY());
            this.saturation = xyToSatVal[0];
            this.value = xyToSatVal[1];
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        boolean z = false;
        // Only move events (action 2) change the color; all others go to the base class.
        if (motionEvent.getAction() == 2) {
            int i = this.touchMode;
            // f stays 0 when the new value or hue is negative, which clamps the low end.
            float f = 0.0f;
            if (i == 0) {
                // Each trackball unit moves saturation or value by 1/50, so x = 5 adds 0.1; y is
                // subtracted because value grows upward in the square.
                float f2 = this.saturation + (x / 50.0f);
                float f3 = this.value - (y / 50.0f);
                if (f2 < 0.0f) {
                    f2 = 0.0f;
                } else if (f2 > 1.0f) {
                    f2 = 1.0f;
                }
                if (f3 >= 0.0f) {
                    f = f3 > 1.0f ? 1.0f : f3;
                }
                this.saturation = f2;
                this.value = f;
                z = true;
            } else if (i == 1) {
                // Ten degrees per unit, so y = −1 raises hue by 10, matching the strip where hue
                // grows upward.
                float f4 = this.hue - (y * 10.0f);
                if (f4 >= 0.0f) {
                    f = f4 > 360.0f ? 360.0f : f4;
                }
                this.hue = f;
                z = true;
            }
        }
        if (!z) {
            return super.onTrackballEvent(motionEvent);
        }
        if (this.listener != null) {
            this.listener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
        return true;
    }

    /**
     * Splits the color into alpha and HSV; the listener is told only when callback is true, while
     * the view is always redrawn.
     */
    public void setColorInternal(int color, boolean callback) {
        this.alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.value = hsv[2];
        if (callback && this.listener != null) {
            this.listener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value}));
        }
        invalidate();
    }

    /**
     * Rebuilds the ARGB int from the four fields, the same value the listener receives.
     */
    public int getColor() {
        return Color.HSVToColor(this.alpha, new float[]{this.hue, this.saturation, this.value});
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getDrawingOffset() {
        return this.drawingOffset;
    }

    public int getSliderTrackerColor() {
        return this.sliderTrackerColor;
    }

    /**
     * borderPaint takes this color on every draw, so storing it and redrawing is enough;
     * setSliderTrackerColor also has to update its paint.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    /**
     * Public setter that never notifies the listener.
     */
    public void setColor(int color) {
        setColorInternal(color, false);
    }

    public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.listener = colorChangedListener;
    }

    public void setSliderTrackerColor(int i) {
        this.sliderTrackerColor = i;
        this.sliderTrackerPaint.setColor(this.sliderTrackerColor);
        invalidate();
    }

    /**
     * Sets huePanelHeight to the density and multiplies the dp defaults by it; drawingOffset and
     * the paints must come after, since both use the scaled sizes. Being focusable lets the view
     * take focus and receive trackball input.
     */
    private void applayDensity() {
        float density = getContext().getResources().getDisplayMetrics().density;
        this.huePanelHeight = density;
        this.sliderTrackerSize *= this.huePanelHeight;
        this.hueOffset *= this.huePanelHeight;
        this.hueThickness *= this.huePanelHeight;
        this.sliderTrackerOffset *= this.huePanelHeight;
        this.drawingOffset = computeDrawingOffset();
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Both tracker paints stroke 2 dp wide; satValPaint and huePaint get their shaders at draw
     * time, and borderPaint gets its color there.
     */
    private void initPaints() {
        this.satValPaint = new Paint();
        this.trackerPaint = new Paint();
        this.huePaint = new Paint();
        this.sliderTrackerPaint = new Paint();
        this.borderPaint = new Paint();
        this.trackerPaint.setStyle(Paint.Style.STROKE);
        this.trackerPaint.setStrokeWidth(2.0f * this.huePanelHeight);
        this.trackerPaint.setAntiAlias(true);
        this.sliderTrackerPaint.setColor(this.sliderTrackerColor);
        this.sliderTrackerPaint.setStyle(Paint.Style.STROKE);
        this.sliderTrackerPaint.setStrokeWidth(2.0f * this.huePanelHeight);
        this.sliderTrackerPaint.setAntiAlias(true);
    }

    private void drawSatValPanel(Canvas canvas) {
        RectF rectF = this.satValRect;
        this.borderPaint.setColor(this.borderColor);
        RectF content = this.contentRect;
        // The border spans from the content's top-left corner to 1 px past the square's
        // bottom-right corner.
        canvas.drawRect(content.left, content.top, rectF.right + 1.0f, rectF.bottom + 1.0f, this.borderPaint);
        if (this.valShader == null) {
            // vertical white-to-black gradient for the value axis
            this.valShader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        // The saturation gradient runs from white to the pure current hue, so it is rebuilt on
        // each draw; the value shader depends only on the rect and stays cached.
        int hueColor = Color.HSVToColor(new float[]{this.hue, 1.0f, 1.0f});
        LinearGradient satGradient = new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.top, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // MULTIPLY scales the hue gradient by the brightness gradient, so the bottom edge is black
        // and the top-left corner white.
        ComposeShader shader = new ComposeShader(this.valShader, satGradient, PorterDuff.Mode.MULTIPLY);
        this.satValPaint.setShader(shader);
        canvas.drawRect(rectF, this.satValPaint);
        Point point = satValToPoint(this.saturation, this.value);
        this.trackerPaint.setColor(Color.BLACK);
        // Two rings at the selected point: a black one, density pixels smaller, inside a second
        // ring of radius sliderTrackerSize.
        canvas.drawCircle(point.x, point.y, this.sliderTrackerSize - this.huePanelHeight * 1.0f, this.trackerPaint);
        this.trackerPaint.setColor(-2236963);
        canvas.drawCircle(point.x, point.y, this.sliderTrackerSize, this.trackerPaint);
    }

    /**
     * Receives the full ARGB color after each touch or trackball change, and after
     * setColorInternal when callback is true.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int i);
    }
}
