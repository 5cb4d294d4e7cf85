/*
 * Draws a translucent dark box in the bottom-right corner that holds a circle-cropped logo and the
 * app name, with every dimension scaled from a 640-unit-wide reference to the current view width.
 * setup must run first to load the font, paints, text and logo. A size then arrives through
 * onMeasure or setDimens, which call computeSizes and set the sized flag. The first onDraw after
 * sizing finds no layout and posts buildWatermark after animDuration. The build stores box, logo
 * and text positions in a WatermarkLayout and starts an animator that slides the box up, while
 * onDraw shifts the canvas down by animatedOffset.
 */
package com.privevel.postermaker.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.privevel.postermaker.R;

public class WatermarkView extends View {
    private final Paint bitmapPaint;
    private final Paint fillPaint;
    private final Paint textPaint;
    /**
     * Gates onDraw: nothing is drawn or built until computeSizes has run at least once.
     */
    boolean sized;
    /**
     * Height of the box band measured from the view bottom, and the distance both slide animations
     * travel, in pixels.
     */
    float shiftDistance;
    float textHeight;
    int gapSize;
    private ValueAnimator animator;
    private int animDuration;
    /**
     * Set to 1 by setup and buildWatermark; onDraw declines to schedule a build only when it is
     * -1.
     */
    private int state;
    private Bitmap logo;
    private float radius;
    int spacing;
    int logoSize;
    private float leftPadding;
    private float leftMargin;
    private float rightMargin;
    private float centerMargin;
    private float textBaseline;
    private String appName;
    /**
     * Downward canvas translation applied in onDraw; 0 means the box sits at its resting position.
     */
    private float animatedOffset;
    /**
     * Stays null until the first build; onDraw uses null to trigger scheduleBuild.
     */
    private WatermarkLayout watermark;
    private int viewHeight;
    private int viewWidth;

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        animDuration = 200;
        state = 0;
        radius = 0;

        animatedOffset = 0;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spacing = 1;
        gapSize = 1;


        leftPadding = 0;
        leftMargin = 0;
        rightMargin = 0;
        centerMargin = 0;
        textBaseline = 0;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        logo = null;

        logoSize = 1;
        appName = "";
        shiftDistance = 0;
        viewHeight = 0;
        viewWidth = 0;

        // draw in a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Slides the box down: onAnimatedValue copies the value straight into animatedOffset, so it
     * grows from 0 to shiftDistance over animDuration ms.
     */
    private void startAnimation() {
        animator = ValueAnimator.ofFloat(0, shiftDistance);
        animator.setDuration(animDuration);
        animator.addUpdateListener(animation -> onAnimatedValue(animation));
        animator.start();
    }

    /**
     * Returns a same-sized ARGB_8888 bitmap in which only a circle of radius width/2, centred on
     * the bitmap, keeps its pixels and the rest stays transparent. The circle follows the width,
     * so a 60x40 input gives radius 30 clipped at top and bottom; buildWatermark passes square
     * bitmaps.
     */
    public static Bitmap circleCrop(final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setShader(shader);
        final Canvas c = new Canvas(output);
        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        return output;
    }

    private void onAnimatedValue(ValueAnimator animation) {
        // A failure reading the animated value is logged and the view is still invalidated, so
        // drawing continues.
        try {
            float val = (float) animation.getAnimatedValue();
            animatedOffset = val;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            invalidate();
        }
    }

    /**
     * Every size is a reference value times viewWidth/640: at width 1280 shiftDistance is 96,
     * radius 10, gapSize and spacing 2, and logoSize 65 (65.2 truncated). The int fields truncate,
     * so below width 640 gapSize and spacing become 0.
     */
    private void computeSizes() {
        shiftDistance = (48.f * viewWidth) / 640.f;
        radius = (5.f * viewWidth) / 640.f;
        gapSize = (int) ((1.f * viewWidth) / 640.f);
        spacing = (int) ((1.f * viewWidth) / 640.f);
        logoSize = (int) ((32.6f * viewWidth) / 640.f);
        leftPadding = (1.6f * viewWidth) / 640.f;
        leftMargin = (8.4f * viewWidth) / 640.f;
        rightMargin = (10.f * viewWidth) / 640.f;
        textBaseline = (2.f * viewWidth) / 640.f;
        centerMargin = (11.6f * viewWidth) / 640.f;

        //computing text height
        float baseSize = (12.f * viewWidth) / 640.f;
        Rect bounds = new Rect();
        float textSize = 1;
        // Raises the text size in 0.5 steps until the glyph "a" is at least baseSize tall, e.g. 12
        // px at width 640 or 24 px at 1280. At viewWidth 0 baseSize is 0, the loop never runs and
        // textHeight stays 0.
        while (bounds.height() < baseSize) {
            textSize += 0.5f;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("a", 0, 1, bounds);
        }
        textHeight = bounds.height();
        // An existing layout is rebuilt at once, without animation, so it follows the new size.
        if (watermark != null) {
            scheduleBuild(true, state);
        }
        sized = true;
    }

    private void buildWatermark(boolean noanim, int state) {
        this.state = 1;
        watermark = new WatermarkLayout();
        Rect box = new Rect();
        textPaint.getTextBounds(appName, 0, appName.length(), box);

        // The box is laid out leftward from the right edge as the sum of the scaled margins, the
        // logo and the measured text width. At width 640 the fixed parts sum to 74.6
        // (1.6+10+1+8.4+32+10+11.6), so left is 565.4 minus the text width.
        watermark.setLeft(viewWidth - (leftPadding + rightMargin + gapSize + leftMargin + logoSize + rightMargin + box.width() + centerMargin));


        // Right and bottom use a fixed 13 px inset that does not scale, so the box is
        // shiftDistance minus 13 tall, e.g. 35 px at width 640.
        watermark.setTop(viewHeight - shiftDistance);
        watermark.setRight(viewWidth - 13);
        watermark.setBottom(viewHeight - 13);
        //build path
        Path path = new Path();
        path.moveTo(watermark.getRight(), watermark.getTop());
        path.lineTo(watermark.getRight(), watermark.getBottom());
        path.lineTo(watermark.getLeft(), watermark.getBottom());
        path.lineTo(watermark.getLeft(), watermark.getTop() + radius);
        path.quadTo(watermark.getLeft(), watermark.getTop(), watermark.getLeft() + radius, watermark.getTop());
        path.lineTo(watermark.getRight(), watermark.getTop());
        watermark.setPath(path);

        watermark.setLogoAnchorX(viewWidth - (gapSize + leftMargin + logoSize + rightMargin + box.width() + centerMargin));
        watermark.setLogoAnchorY(viewHeight - shiftDistance / 2 - spacing / 2.0f);
        if (logo != null) {
            Bitmap b = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
            b = circleCrop(b);
            watermark.setLogo(b);
        }
        watermark.setLogoX(viewWidth - (gapSize + leftMargin + logoSize + rightMargin + box.width() + centerMargin));
        // 6.5 is half the 13 px inset, so the logo is centred vertically between viewHeight -
        // shiftDistance and viewHeight - 13.
        watermark.setLogoY(viewHeight - 6.5f - shiftDistance / 2 - logoSize / 2.0f);
        watermark.setText(appName);
        watermark.setTextX(viewWidth - 13 - (box.width() + centerMargin));
        // The baseline sits half the text height below the band centre plus textBaseline, so the
        // glyphs appear centred in the band.
        watermark.setTextY(viewHeight - 6.5f - shiftDistance + shiftDistance / 2 + textHeight / 2 + textBaseline);

        if (noanim) {
            //no animation show & build immediately
            invalidate();
        } else {
            //animate offset
            animator = ValueAnimator.ofFloat(0, shiftDistance);
            animator.setDuration(animDuration);
            // AnimationUpdateListener maps 0..shiftDistance to an offset of shiftDistance..0, so
            // the box starts one band lower and slides up into place.
            animator.addUpdateListener(new AnimationUpdateListener());
            animator.start();

        }
    }

    /**
     * Scales both axes by width / getWidth(), so a 640-wide view captured at width 1280 draws at
     * 2x. The height argument only sizes the bitmap, which can crop the drawing or leave empty
     * space.
     */
    public Bitmap captureBitmap(int width, int height) {
        float ratio = (float) width / (float) getWidth();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(ratio, ratio);
        draw(c);
        return b;
    }

    /**
     * Must run before the watermark can appear, since it loads the asset typeface, app name and
     * logo. The fill alpha rounds 76.5 to 77, about 30% black, and the text is opaque white.
     */
    public void setup(Context c) {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "app_font/proxima_soft_semi_bold_0.otf");
        textPaint.setTypeface(typeface);
        state = 1;
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setARGB(Math.round(76.5f), 0, 0, 0);
        appName = c.getString(R.string.app_name);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_watermark2);
        textPaint.setARGB(255, 255, 255, 255);
        invalidate();
    }

    /**
     * Tests against the resting bounds, ignoring animatedOffset, and needs buildWatermark to have
     * run first.
     */
    public boolean containsPoint(float x, float y) {
        RectF rect = new RectF(watermark.getLeft(), watermark.getTop(),
                watermark.getRight(), watermark.getBottom());
        return rect.contains(x, y);
    }

    public WatermarkLayout getWatermarkView() {
        return watermark;
    }

    /**
     * When animated, an existing box first slides down. The rebuild is posted on the main looper
     * after animDuration ms, so the new box starts sliding up once the old one has left. On the
     * first call watermark is null, so only the delayed build happens.
     */
    public void scheduleBuild(final boolean noanim, final int state) {
        //first reset animation
        if (watermark != null && !noanim) {
            startAnimation();
        }

        if (noanim) {
            buildWatermark(noanim, state);
            invalidate();
        } else {
            final boolean finalNoanim = noanim;
            final int finalState = state;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildWatermark(finalNoanim, finalState);
                }
            }, animDuration);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (sized) {
                canvas.drawColor(Color.TRANSPARENT);

                if (watermark != null) {
                    // Save runs only for a non-zero offset, and the restore below tests the same
                    // field on the same thread, so the two stay paired.
                    if (animatedOffset != 0) {
                        //shift canvas
                        canvas.save();
                        canvas.translate(0, animatedOffset);
                    }
                    if (watermark.getPath() != null) {
                        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        fillPaint.setStrokeJoin(Paint.Join.ROUND);
                        fillPaint.setStrokeCap(Paint.Cap.ROUND);
                        // Each draw rebuilds the box as a plain rectangle and relies on
                        // CornerPathEffect with radius to round all its corners.
                        fillPaint.setPathEffect(new CornerPathEffect(radius));
                        //make path
                        Path path = new Path();
                        RectF rectF = new RectF(watermark.getLeft(), watermark.getTop(),
                                watermark.getRight(), watermark.getBottom());
                        path.addRect(rectF, Path.Direction.CCW);
                        watermark.setPath(path);
                        canvas.drawPath(watermark.getPath(), fillPaint);
                    }
                    if (watermark.getLogo() != null)
                        canvas.drawBitmap(watermark.getLogo(), watermark.getLogoX(), watermark.getLogoY(), bitmapPaint);
                    if (watermark.getText() != null)
                        canvas.drawText(watermark.getText(), watermark.getTextX(), watermark.getTextY(), textPaint);

                    if (animatedOffset != 0) {
                        //reverse shift
                        canvas.restore();
                    }
                } else {
                    // The first draw after sizing starts the delayed, animated build.
                    if (state != -1) scheduleBuild(false, state);
                }
            }
        } catch (Exception e) {
            //dont crash for canvas draw fail
            e.printStackTrace();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        {
            try {
                // The spec sizes are taken whatever their mode, and all scaled sizes are
                // recomputed on every measure pass.
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                invalidate();
                computeSizes();
            } catch (Exception e) {
                //dont crash for resize fails
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the view without a measure pass, dims[0] as width and dims[1] as height, and rebuilds
     * any existing layout without animation.
     */
    public void setDimens(int[] dims) {
        this.viewWidth = dims[0];
        this.viewHeight = dims[1];
        invalidate();
        computeSizes();
    }

    class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            //slide up
            try {
                float val = (float) animation.getAnimatedValue();
                animatedOffset = shiftDistance - val;
                invalidate();
            } catch (Exception e) {
                invalidate();
            }

        }
    }
}
