/*
 * Draws a translucent rounded box with a logo and a label in the bottom-right corner of the view
 * and slides it vertically in and out. computeDimens derives every size from the view width
 * against a 640-pixel reference, and layoutWatermark turns those sizes plus the measured label
 * width into a WatermarkInfo. onDraw paints that info shifted down by offsetY. The first draw
 * after loadResources, with no info yet, calls display, which posts the layout after
 * animationDuration. Later non-immediate display calls slide the current box out, then lay it out
 * again and slide it in.
 */
package com.privevel.postermaker.style.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.privevel.postermaker.R;

public class WatermarkView extends View {
    private ValueAnimator animator;
    private WatermarkInfo watermark;

    private int animationDuration = 200;
    /**
     * -1 means onDraw has already requested the first display; any other value lets the next draw
     * with no badge request one and passes that value on.
     */
    private int pendingState = 0;
    private float cornerRadius = 0;
    /**
     * 0 is the resting place; maxOffset moves the box down by its whole slot, so its top lands on
     * the view's bottom edge.
     */
    private float offsetY = 0;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int scale = 1;
    int margin = 1;
    private float spacing = 0;
    private float gap = 0;
    private float sideMargin = 0;
    private float textPadding = 0;
    private float textOffset = 0;
    float maxOffset = 0;
    float textHeight;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap logoBitmap = null;
    boolean ready;
    int iconSize = 1;
    private String text = "";
    private int viewHeight = 0;
    private int viewWidth = 0;

    public WatermarkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void startAnimation() {
        // Runs offsetY from 0 up to maxOffset, sliding the current badge down out of view; the
        // animator in layoutWatermark runs the reverse.
        this.animator = ValueAnimator.ofFloat(0f, this.maxOffset);
        this.animator.setDuration(this.animationDuration);
        this.animator.addUpdateListener(this::onAnimationTick);
        this.animator.start();
    }

    private void onAnimationTick(ValueAnimator valueAnimator) {
        try {
            this.offsetY = (Float) valueAnimator.getAnimatedValue();
            invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
            invalidate();
        }
    }

    /**
     * Scales each size by viewWidth / 640. For a 1280-wide view: maxOffset 96, cornerRadius 10,
     * sideMargin 20, gap 16.8, textPadding 23.2, iconSize (int) 65.2 = 65, margin and scale 2.
     * Below 640 the int casts make margin and scale 0.
     */
    private void computeDimens() {
        this.maxOffset = ((float) this.viewWidth) * 48.0f / 640.0f;
        this.cornerRadius = ((float) this.viewWidth) * 5.0f / 640.0f;
        this.margin = (int) (((float) this.viewWidth) / 640.0f);
        this.scale = (int) (((float) this.viewWidth) / 640.0f);
        this.iconSize = (int) ((((float) this.viewWidth) * 32.6f) / 640.0f);
        this.spacing = ((float) this.viewWidth) * 1.6f / 640.0f;
        this.gap = ((float) this.viewWidth) * 8.4f / 640.0f;
        this.sideMargin = ((float) this.viewWidth) * 10.0f / 640.0f;
        this.textOffset = ((float) this.viewWidth) * 2.0f / 640.0f;
        this.textPadding = ((float) this.viewWidth) * 11.6f / 640.0f;
        float glyphHeight = ((float) this.viewWidth) * 12.0f / 640.0f;
        Rect rect = new Rect();
        // The empty rect has height 0, so any positive target runs the loop at least once; a
        // viewWidth of 0 gives a target of 0, skips it and leaves textHeight 0.
        float textSize = 1.0f;
        // Grow the text size until a lowercase glyph reaches the target height
        while (rect.height() < glyphHeight) {
            textSize += 0.5f;
            this.labelPaint.setTextSize(textSize);
            this.labelPaint.getTextBounds("a", 0, 1, rect);
        }
        this.textHeight = (float) rect.height();
        // Re-lays out an existing badge at the new sizes without animation; before the first
        // layout this is skipped.
        if (this.watermark != null) {
            display(true, this.pendingState);
        }
        this.ready = true;
    }

    /**
     * Replaces the WatermarkInfo on every call, so a reference taken earlier from getWatermark
     * keeps the old geometry.
     */
    private void layoutWatermark(boolean immediately, int state) {
        this.pendingState = 1;
        this.watermark = new WatermarkInfo();

        Rect textBounds = new Rect();

        this.labelPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);

        // The left edge sits the full content width in from the right: with width 640 and a label
        // 100 wide, 1.6 + 10 + 1 + 8.4 + 32 + 10 + 100 + 11.6 = 174.6, so left = 465.4.
        this.watermark.setLeft(((float) this.viewWidth) - ((((this.spacing + this.sideMargin) + ((float) this.margin)) + this.gap) + ((float) this.iconSize) + this.sideMargin + ((float) textBounds.width()) + this.textPadding));
        // The box ends 13 pixels above the bottom, so it is maxOffset − 13 tall and centred at
        // viewHeight − 6.5 − maxOffset / 2; the logo and text rows centre on that value.
        this.watermark.setTop(((float) this.viewHeight) - this.maxOffset);
        this.watermark.setRight(((float) this.viewWidth) - 13.0f);
        this.watermark.setBottom(((float) this.viewHeight) - 13.0f);
        // Traces right edge, bottom, left edge, and rounds only the top-left corner with a
        // quadratic curve of cornerRadius.
        Path pathT = new Path();
        pathT.moveTo(this.watermark.getRight(), this.watermark.getTop());
        pathT.lineTo(this.watermark.getRight(), this.watermark.getBottom());
        pathT.lineTo(this.watermark.getLeft(), this.watermark.getBottom());
        pathT.lineTo(this.watermark.getLeft(), this.watermark.getTop() + this.cornerRadius);
        pathT.quadTo(this.watermark.getLeft(), this.watermark.getTop(), this.watermark.getLeft() + this.cornerRadius, this.watermark.getTop());
        pathT.lineTo(this.watermark.getRight(), this.watermark.getTop());

        this.watermark.setPath(pathT);

        this.watermark.setRepostIconLeft(((float) this.viewWidth) - (this.margin + this.gap + this.iconSize + this.sideMargin + textBounds.width() + this.textPadding));
        this.watermark.setRepostIconTop((((float) this.viewHeight) - (this.maxOffset / 2.0f)) - (((float) this.scale) / 2.0f));
        if (this.logoBitmap != null) {
            this.watermark.setUserImage(Bitmap.createScaledBitmap(this.logoBitmap, this.iconSize, this.iconSize, true));
        }
        // The logo sits spacing + sideMargin in from the box's left edge; for a 640×640 view
        // (centre 609.5, icon 32) its top is 593.5.
        this.watermark.setUserImageLeft(((float) this.viewWidth) - (this.margin + this.gap + this.iconSize + this.sideMargin + textBounds.width() + this.textPadding));
        this.watermark.setUserImageTop((((((float) this.viewHeight) - 6.5f) - (this.maxOffset / 2.0f)) - (((float) this.iconSize) / 2.0f)));

        this.watermark.setText(this.text);

        this.watermark.setTextLeft(((float) this.viewWidth) - 13.0f - (((float) textBounds.width()) + this.textPadding));
        // Baseline is the box centre plus half a lowercase glyph height, which centres the
        // letters, then nudged down by textOffset.
        this.watermark.setTextTop(((((float) this.viewHeight) - 6.5f) - this.maxOffset) + (this.maxOffset / 2.0f) + (this.textHeight / 2.0f) + this.textOffset);

        if (immediately) {
            invalidate();
            return;
        }
        // AnimationListener sets offsetY = maxOffset − value, moving the new badge up from below
        // into place.
        this.animator = ValueAnimator.ofFloat(0f, this.maxOffset);
        this.animator.setDuration(this.animationDuration);
        this.animator.addUpdateListener(new AnimationListener());
        this.animator.start();

    }

    /**
     * Both axes use targetWidth / view width, so targetHeight does not affect scaling; a target
     * with another aspect ratio is cropped or leaves blank space at the bottom.
     */
    public Bitmap renderToBitmap(int targetWidth, int targetHeight) {
        float scale = (float) targetWidth / getWidth();

        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(canvas);

        return bitmap;
    }

    class AnimationListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            try {
                WatermarkView.this.offsetY = WatermarkView.this.maxOffset - ((Float) valueAnimator.getAnimatedValue()).floatValue();
                WatermarkView.this.invalidate();
            } catch (Exception exception) {
                WatermarkView.this.invalidate();
            }
        }
    }


    /**
     * Supplies the label and logo that layoutWatermark measures and scales, and sets pendingState
     * to 1 so the next draw with no badge requests one.
     */
    public void loadResources(Context context) {
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "app_font/proxima_soft_semi_bold_0.otf"));
        this.pendingState = 1;
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setDither(true);
        this.boxPaint.setStyle(Paint.Style.FILL);
        this.boxPaint.setAntiAlias(true);
        // Alpha round(76.5) = 77 of 255, black at about 30% opacity.
        this.boxPaint.setARGB(Math.round(76.5f), 0, 0, 0);
        this.text = context.getString(R.string.watermark_text);
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_logo);
        this.labelPaint.setARGB(255, 255, 255, 255);
        invalidate();
    }

    /**
     * Uses the resting bounds without offsetY, so mid-slide the tested area differs from the drawn
     * box; a layout must already have run.
     */
    public boolean hitTest(float x, float y) {
        return new RectF(this.watermark.getLeft(), this.watermark.getTop(), this.watermark.getRight(), this.watermark.getBottom()).contains(x, y);
    }

    public WatermarkInfo getWatermark() {
        return this.watermark;
    }

    /**
     * With immediately true the badge is laid out and shown at once. Otherwise an existing badge
     * slides out while a main-thread handler waits animationDuration (200 ms) before laying it out
     * and sliding it in again.
     */
    public void display(boolean immediately, int state) {
        if (this.watermark != null && !immediately) {
            startAnimation();
        }
        if (immediately) {
            layoutWatermark(immediately, state);
            invalidate();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        WatermarkView.this.layoutWatermark(immediately, state);
                    }
                };
        handler.postDelayed(runnable, (long) this.animationDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (this.ready) {
                canvas.drawColor(Color.TRANSPARENT);
                if (this.watermark != null) {
                    boolean shifted = this.offsetY != 0.0f;
                    if (shifted) {
                        canvas.save();
                        canvas.translate(0.0f, this.offsetY);
                    }
                    if (this.watermark.getPath() != null) {
                        // CornerPathEffect with FILL_AND_STROKE rounds all four corners of the
                        // rectangle below by cornerRadius.
                        this.boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        this.boxPaint.setStrokeJoin(Paint.Join.ROUND);
                        this.boxPaint.setStrokeCap(Paint.Cap.ROUND);
                        this.boxPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
                        Path path = new Path();
                        path.addRect(new RectF(this.watermark.getLeft(), this.watermark.getTop(), this.watermark.getRight(), this.watermark.getBottom()), Path.Direction.CCW);
                        this.watermark.setPath(path);
                        canvas.drawPath(this.watermark.getPath(), this.boxPaint);
                    }
                    if (this.watermark.getUserImage() != null) {
                        canvas.drawBitmap(this.watermark.getUserImage(), this.watermark.getUserImageLeft(), this.watermark.getUserImageTop(), this.bitmapPaint);
                    }
                    if (this.watermark.getText() != null) {
                        canvas.drawText(this.watermark.getText(), this.watermark.getTextLeft(), this.watermark.getTextTop(), this.labelPaint);
                    }
                    if (shifted) {
                        canvas.restore();
                        return;
                    }
                    return;
                }
                int i = this.pendingState;
                if (i != -1) {
                    // Posted once: redraws before the delayed layout runs post no more.
                    this.pendingState = -1;
                    display(false, i);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            invalidate();
            computeDimens();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts like a measure pass with explicit sizes: size[0] is the width and size[1] the height.
     */
    public void setDimens(int[] size) {
        this.viewWidth = size[0];
        this.viewHeight = size[1];
        invalidate();
        computeDimens();
    }
}
