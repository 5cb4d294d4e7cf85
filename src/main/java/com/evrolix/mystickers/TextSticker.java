/*
 * Models a text sticker that lays out, draws and serializes styled text on an Android canvas. Two
 * TextPaints carry the style, fillPaint for the glyphs and strokePaint for the outline, and the
 * setters push size, color, alpha, spacing and typeface into both so they stay in step. draw
 * rotates the canvas around the stored center, and also scales it when flipped; drawText then
 * picks a wrap width, builds StaticLayouts, paints outline then fill, and records the bounding box
 * and handle positions that the getters return. Because only drawing updates those bounds, they
 * reflect the most recent draw call. toJson writes the style and position state as a JSON object
 * string.
 */
package com.evrolix.mystickers;

import common.FontLoader;
import common.StickerType;
import common.ViewColors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import org.json.JSONObject;

public class TextSticker extends AbstractSticker {

    private Context context;
    private Typeface typeface;
    private TextPaint fillPaint;
    private TextPaint strokePaint;
    private StaticLayout textLayout;
    /**
     * The color fields hold strings for Color.parseColor, which throws on text it cannot parse;
     * each matching position int is carried alongside into toJson and duplicate.
     */
    private String tag, text, textColor = "#FFFFFF";
    private int handleColor, innerHandleColor, textColorPosition = 0;
    private StickerType type;
    private float scale;

    /**
     * textAlign keeps the int code that toAlignment maps; the default 1 matches the centered
     * alignment on the next line.
     */
    private int alpha = 255, textAlign = 1;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * width holds the wrap width from the last drawText; the four paddings widen the recorded
     * bounds beyond the layout on each side.
     */
    private float textSize = 100f, angle = 0, skew = 0, width = 0, centerX = 0, centerY = 0, leftPadding = 10f, rightPadding = 10f, topPadding = 0, bottomPadding = 0;
    private String fontName = "proxima_soft_semi_bold_0.otf", fontPath = "fonts/";
    private int fontPosition = -1;
    private boolean customFont = false, locked = false, fullWidth = false;
    private boolean showHandles, strokeEnabled = true, shadowEnabled = false;
    /**
     * boundWidth is the parent width given to the constructor and is the base for the one-time
     * shrink-to-fit limit.
     */
    private float letterSpacing = 0.0f, lineSpacing = 0.0f, boundWidth;
    /**
     * Bounding box from the last drawText, in the frame drawText draws in, that is before the
     * rotation about the center that draw applies.
     */
    private float left, top, right, bottom;

    private String strokeColor = "#000000";
    private int strokeColorPosition = 1;
    private float strokeWidth = 0;

    private String shadowColor = "#000000";
    private int shadowColorPosition = 0;
    private float shadowWidth = 0, shadowX = 0, shadowY = 0;
    /**
     * The shadow color's alpha becomes 255 minus this value, so 0 gives a fully opaque shadow.
     */
    private int shadowAlpha = 0;
    private Paint borderPaint, circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle geometry recorded by drawText; outerTop and outerBottom sit 10 px either side of the
     * text's center y.
     */
    private float innerRight, outerRight, outerTop, outerBottom;
    private boolean flipped = false, shrinkToFit;
    /**
     * Shared opacity for the border and handles; drawHandle gives the value 100 a special meaning.
     */
    private int controlAlpha = 255;

    /**
     * Upper limit on the wrap width; drawText replaces it when shrink-to-fit runs.
     */
    private float maxLineWidth;

    private FontLoader fontLoader;

    /**
     * Both paints start from the default style fields and load the typeface through fontLoader
     * from fontPath plus fontName. Position and wrap width are settled later by setters or by the
     * first drawText.
     */
    TextSticker(View view, Context context, String tag, String text, boolean shrinkToFit, boolean showHandles, float maxLineWidth, float parentWidth, FontLoader fontLoader) {
        this.context = context;
        this.type = StickerType.TEXT;
        this.boundWidth = parentWidth;
        this.tag = tag;
        this.text = text;
        this.shrinkToFit = shrinkToFit;
        this.showHandles = showHandles;
        this.maxLineWidth = maxLineWidth;
        this.fontLoader = fontLoader;

        this.fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Alpha is applied after the color because setColor also overwrites the paint's alpha
        // channel.
        fillPaint.setColor(Color.parseColor(getTextColor()));
        fillPaint.setAlpha(getAlpha());
        fillPaint.setTypeface(fontLoader.load(context, fontPath + getFontName()));
        fillPaint.setTextSize(getTextSize());

        this.strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setTextSize(getTextSize());
        strokePaint.setLetterSpacing(getLetterSpacing());
        strokePaint.setColor(Color.parseColor(getStrokeColor()));
        strokePaint.setTypeface(fontLoader.load(context, fontPath + getFontName()));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getStrokeWidth());
        strokePaint.setAlpha(getAlpha());


        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Round joins and caps keep a thick outline from showing spikes at sharp glyph corners.
        strokePaint.setPathEffect(new CornerPathEffect(0.1f));
        strokePaint.setAntiAlias(true);

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The border and outer handle share the view's primary color; the inner handle dot uses
        // the secondary one.
        borderPaint.setColor(ViewColors.primaryColor(view));
        borderPaint.setStrokeWidth(5);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round
        borderPaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too

        borderPaint.setAntiAlias(true);

        this.circlePaint.setStyle(Paint.Style.FILL);
        this.handleColor = ViewColors.primaryColor(view);
        this.innerHandleColor = ViewColors.secondaryColor(view);
    }

    /**
     * Maps 0 to normal, 1 to center and 2 to opposite; any other code falls back to center, while
     * toJson still writes the raw code.
     */
    private Layout.Alignment toAlignment(int align) {
        switch (align) {
            case 0:
                return Layout.Alignment.ALIGN_NORMAL;
            case 1:
                return Layout.Alignment.ALIGN_CENTER;
            case 2:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_CENTER;
        }
    }

    /**
     * Order matters: the wrap width must be settled before any layout is built, and the bounds can
     * only be recorded after the layout height is known.
     */
    private void drawText(Canvas canvas) {
        // The width of one W is the minimum wrap width, so an empty or very short string still
        // gets a usable layout.
        float textWidth, sWidth = fillPaint.measureText("W"), cx = centerX, cy = centerY;

        // A center of exactly (0, 0) counts as unset: the sticker moves to the canvas center and
        // that position is stored, so later draws reuse it.
        if (cx == 0 && cy == 0) {
            cx = canvas.getWidth() / 2f;
            cy = canvas.getHeight() / 2f;

            setCenterX(cx);
            setCenterY(cy);
        }

        // Full-width stickers skip measuring and wrap at maxLineWidth.
        if (isFullWidth()) {
            textWidth = getMaxLineWidth();
        } else {
            // For multi-line text the widest line sets the width; lines of 300 and 450 px give
            // 450.
            if (getText().contains("\n")) {
                String[] lines = getText().split("\n");
                float maxWidth = 0;

                for (String line : lines) {
                    float w = fillPaint.measureText(line);

                    if (w > maxWidth) {
                        maxWidth = w;
                    }
                }

                textWidth = maxWidth;
            } else {
                textWidth = fillPaint.measureText(getText());
            }

            // Shrink-to-fit runs once: with boundWidth 1000 a 1200 px line is capped at 900,
            // maxLineWidth becomes 900 and the flag is cleared, so later draws take the else
            // branch and clamp against that 900.
            if (isShrinkToFit()) {
                // first layout: limit the text to 90% of the parent width
                float upperLimit = boundWidth * 0.90f;
                if (textWidth > upperLimit)
                    textWidth = upperLimit;

                setMaxLineWidth(boundWidth * 0.90f);
                setShrinkToFit(false);
            } else {
                if (textWidth > getMaxLineWidth()) {
                    textWidth = getMaxLineWidth();
                }
            }
        }

        textWidth = textWidth < sWidth ? sWidth : textWidth;

        setWidth(textWidth);

        // x is the layout's left edge, chosen so the text is centered on cx; cx 540 and width 400
        // give x 340.
        float x = (cx == 0 ? canvas.getWidth() / 2f : cx) - (textWidth / 2), y = cy == 0 ? canvas.getHeight() / 2f : cy;

        // Line spacing is passed as extra pixels added to each line, with the multiplier fixed at
        // 1.0.
        textLayout = new StaticLayout(text, fillPaint, (int) textWidth, alignment, 1.0f, getLineSpacing(), true);

        // With a positive stroke width a second layout bound to strokePaint is drawn first and the
        // fill layout on top, so the fill covers the inner half of the outline.
        if (strokeWidth > 0) {
            StaticLayout strokeLayout = new StaticLayout(text, strokePaint, (int) textWidth, alignment, 1.0f, getLineSpacing(), true);

            canvas.save();
            // Translating up by half the layout height centers the text block vertically on y.
            canvas.translate(x, y - (strokeLayout.getHeight() / 2f));

            // Here the shadow goes on the stroke paint; shadowAlpha 55, for example, gives a
            // shadow alpha of 200.
            if (shadowEnabled) {
                strokePaint.setShadowLayer(getShadowWidth(), getShadowX(), getShadowY(), ColorUtils.setAlphaComponent(Color.parseColor(shadowColor), 255 - getShadowAlpha()));
            }

            strokeLayout.draw(canvas);
            textLayout.draw(canvas);
            canvas.restore();

            // Bounds are the layout box plus padding: with x 340, width 400 and padding 10 on each
            // side, left is 330 and right 750.
            setLeft(x - getLeftPadding());
            setTop(y - (strokeLayout.getHeight() / 2f) - getTopPadding());
            setRight(x + strokeLayout.getWidth() + getRightPadding());
            setBottom(y + (strokeLayout.getHeight() / 2f) + getBottomPadding());

            // These offsets put the handle center at (outerRight - 10, outerBottom - 10), which
            // equals (right, y), the middle of the right edge.
            setInnerRight(x + strokeLayout.getWidth() + getRightPadding() - 10f);
            setOuterRight(x + strokeLayout.getWidth() + getRightPadding() + 10f);
            setOuterTop(y - 10f);
            setOuterBottom(y + 10f);
        } else {
            canvas.save();
            canvas.translate(x, y - (textLayout.getHeight() / 2f));

            if (shadowEnabled) {
                fillPaint.setShadowLayer(getShadowWidth(), getShadowX(), getShadowY(), ColorUtils.setAlphaComponent(Color.parseColor(shadowColor), 255 - getShadowAlpha()));
            }

            textLayout.draw(canvas);
            canvas.restore();

            setLeft(x - getLeftPadding());
            setTop(y - (textLayout.getHeight() / 2f) - getTopPadding());
            setRight(x + textLayout.getWidth() + getRightPadding());
            setBottom(y + (textLayout.getHeight() / 2f) + getBottomPadding());

            setInnerRight(x + textLayout.getWidth() + getRightPadding() - 10f);
            setOuterRight(x + textLayout.getWidth() + getRightPadding() + 10f);
            setOuterTop(y - 10f);
            setOuterBottom(y + 10f);
        }

        // The 20-radius circle is drawn first and the 15-radius inner dot on top of it, giving a
        // two-colored ring.
        if (isShowHandles()) {
            drawBorderRect(canvas, getLeft(), getTop(), getRight(), getBottom());
            drawHandle(canvas, handleColor, getOuterRight() - 10f, (getOuterBottom() - 10f), 20f);
            drawHandle(canvas, innerHandleColor, getOuterRight() - 10f, (getOuterBottom() - 10f), 15f);
        }
    }

    private void drawBorderRect(Canvas canvas, float left, float top, float right, float bottom) {
        this.borderPaint.setAlpha(controlAlpha);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }

    /**
     * left and top are the circle's center, not a corner; full-width stickers get handles of
     * double radius.
     */
    private void drawHandle(Canvas canvas, int color, float left, float top, float radius) {
        this.circlePaint.setColor(color);
        // a control alpha of 100 hides the handle
        this.circlePaint.setAlpha(controlAlpha == 100 ? 0 : 255);

        if (isFullWidth()) {
            canvas.drawCircle(left, top, radius * 2, circlePaint);
        } else {
            canvas.drawCircle(left, top, radius, circlePaint);
        }
    }

    private void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /**
     * The copy gets a time-based tag, shrink-to-fit off and handles hidden, and each style field
     * goes through its setter so both paints are updated. Stroke is enabled exactly when the width
     * is positive. Fields not passed here, such as fullWidth, locked, flipped and the bounds, keep
     * their defaults in the copy until it is configured or drawn.
     */
    public TextSticker duplicate(View parent) {
        TextSticker newTS = new TextSticker(parent, this.context, System.currentTimeMillis() + "", this.text, false, false, this.maxLineWidth, this.boundWidth, fontLoader);

        newTS.setType(StickerType.TEXT);
        newTS.setFont(getFontName(), getFontPath(), this.customFont, this.fontPosition, fontLoader);
        newTS.setStrokeEnabled(strokeWidth > 0);
        newTS.setStrokeWidth(strokeWidth);
        newTS.setStrokeColor(strokeColor, strokeColorPosition);
        newTS.setLineSpacing(this.lineSpacing);
        newTS.setLetterSpacing(this.letterSpacing);
        newTS.setTextSize(this.textSize);
        newTS.setTextColor(getTextColor(), getTextColorPosition());
        newTS.setAlpha(getAlpha());
        newTS.setTextAlign(getTextAlign());
        newTS.setShadow(shadowWidth, shadowAlpha, shadowX, shadowY, shadowColor, shadowColorPosition);
        newTS.setShadowColor(shadowColor, shadowColorPosition);
        newTS.setCenterX(getCenterX());
        newTS.setCenterY(getCenterY());
        newTS.setAngle(getAngle());
        newTS.setSkew(this.skew);
        newTS.setShowHandles(false);
        return newTS;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public void setShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }

    public TextSticker setRight(float right) {
        this.right = right;
        return this;
    }

    public float getOuterBottom() {
        return outerBottom;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        // drawText only sets the shadow layer, so a shadow turned off is cleared here.
        if (!shadowEnabled) {
            fillPaint.clearShadowLayer();
            strokePaint.clearShadowLayer();
        }
    }

    public float getInnerRight() {
        return innerRight;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getOuterRight() {
        return outerRight;
    }

    public void setShadowColor(String shadowColor, int shadowColorPosition) {
        this.shadowColor = shadowColor;
        this.shadowColorPosition = shadowColorPosition;
    }

    public float getOuterTop() {
        return outerTop;
    }

    /**
     * This and setShadow turn the shadow on or off, enabled exactly when the width is positive.
     */
    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
        setShadowEnabled(shadowWidth > 0);
    }

    public int getTextColorPosition() {
        return textColorPosition;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public float getWidth() {
        return width;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public String getFontName() {
        return fontName;
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * The sticker alpha is reapplied because setColor replaces the paint's alpha with the parsed
     * color's.
     */
    public void setStrokeColor(String strokeColor, int position) {
        this.strokeColor = strokeColor;
        this.strokeColorPosition = position;
        strokePaint.setColor(Color.parseColor(strokeColor));
        strokePaint.setAlpha(getAlpha());
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    /**
     * Keeps the field and the stroke paint in step; drawText uses the field alone to decide
     * whether an outline is drawn.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Updates both the stored code and the resolved alignment; the change shows from the next
     * drawText.
     */
    void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        this.alignment = toAlignment(textAlign);
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    /**
     * Both paints get the size so outline and fill lay out identically.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        fillPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public TextSticker setTop(float top) {
        this.top = top;
        return this;
    }

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getShadowColorPosition() {
        return shadowColorPosition;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public float getShadowX() {
        return shadowX;
    }

    @Override
    public void onRemoved() {

    }

    public float getShadowY() {
        return shadowY;
    }

    @Override
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        if (flipped) {
            canvas.save();
            canvas.scale(scale, scale, getCenterX(), getCenterY());
        }

        canvas.rotate(getAngle(), getCenterX(), getCenterY());
        drawText(canvas);
        canvas.rotate(-getAngle(), getCenterX(), getCenterY());

        if (flipped) {
            canvas.restore();
        }

        canvas.restore();
    }

    public int getStrokeColorPosition() {
        return strokeColorPosition;
    }

    @Override
    public void flipHorizontal() {
        this.getMatrix().postScale(-1, 1, this.centerX, this.centerY);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    public String getText() {
        return text;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    public int getTextAlign() {
        return textAlign;
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public String getTextColor() {
        return textColor;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();

        json.append("{\"type\":").append("\"").append(type.toString()).append("\",");
        json.append("\"tag\":").append("\"").append(getTag()).append("\",");
        json.append("\"is_locked\":").append(locked ? 1 : 0).append(",");
        json.append("\"text\":").append(JSONObject.quote(getText())).append(",");
        json.append("\"max_line_width\":").append("\"").append(maxLineWidth).append("\",");
        json.append("\"text_center_x\":").append("\"").append(centerX).append("\",");
        json.append("\"text_center_y\":").append("\"").append(centerY).append("\",");
        json.append("\"font\":").append("\"").append(fontName).append("\",");
        json.append("\"font_path\":").append("\"").append(fontPath).append("\",");
        json.append("\"is_custom_font\":").append("\"").append(customFont).append("\",");
        json.append("\"font_position\":").append(fontPosition).append(",");
        json.append("\"text_size\":").append("\"").append(textSize).append("\",");
        json.append("\"text_color\":").append("\"").append(textColor).append("\",");
        json.append("\"text_color_position\":").append(textColorPosition).append(",");
        json.append("\"text_align\":").append(textAlign).append(",");
        json.append("\"alpha\":").append(alpha).append(",");
        json.append("\"stroke_color\":").append("\"").append(strokeColor).append("\",");
        json.append("\"stroke_color_position\":").append(strokeColorPosition).append(",");
        json.append("\"stroke_width\":").append("\"").append(strokeWidth).append("\",");
        json.append("\"line_spacing\":").append("\"").append(lineSpacing).append("\",");
        json.append("\"letter_spacing\":").append("\"").append(letterSpacing).append("\",");
        json.append("\"shadow_width\":").append("\"").append(shadowWidth).append("\",");
        json.append("\"shadow_alpha\":").append(shadowAlpha).append(",");
        json.append("\"shadow_x\":").append("\"").append(shadowX).append("\",");
        json.append("\"shadow_y\":").append("\"").append(shadowY).append("\",");
        json.append("\"shadow_color\":").append("\"").append(shadowColor).append("\",");
        json.append("\"shadow_color_position\":").append(shadowColorPosition).append(",");
        json.append("\"angle\":").append("\"").append(angle).append("\"");
        json.append("}");
        return json.toString();
    }


    public boolean isShrinkToFit() {
        return shrinkToFit;
    }

    @Override
    public float getLeft() {
        return left;
    }

    /**
     * Applied to both paints; the color setters reapply this value after changing color.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    @Override
    public Matrix getMatrix() {
        return null;
    }

    @Override
    public TextSticker setAngle(float angle) {
        this.angle = angle;
        return this;
    }

    @Override
    public float getRight() {
        return right;
    }

    public TextSticker setBottom(float bottom) {
        this.bottom = bottom;
        return this;
    }

    @Override
    public float getTop() {
        return top;
    }

    public void setOuterBottom(float outerBottom) {
        this.outerBottom = outerBottom;
    }

    @Override
    public boolean isShowHandles() {
        return showHandles;
    }

    public void setInnerRight(float innerRight) {
        this.innerRight = innerRight;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setOuterRight(float outerRight) {
        this.outerRight = outerRight;
    }

    @Override
    public void release() {
        fontLoader.release(getFontPath() + getFontName());
    }

    public void setOuterTop(float outerTop) {
        this.outerTop = outerTop;
    }

    @Override
    public void setControlAlpha(int alpha) {
        this.controlAlpha = alpha;
    }

    /**
     * This sets every shadow field at once and, like setShadowWidth, enables the shadow exactly
     * when the width is positive.
     */
    void setShadow(float shadowWidth, int shadowAlpha, float shadowX, float shadowY, String shadowColor, int position) {
        this.shadowWidth = shadowWidth;
        this.shadowAlpha = shadowAlpha;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.shadowColor = shadowColor;
        this.shadowColorPosition = position;
        setShadowEnabled(shadowWidth > 0);
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public TextSticker setShowHandles(boolean showHandles) {
        this.showHandles = showHandles;
        return this;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * A custom font loads from the given path plus name through loadCustom; a built-in one always
     * loads from fonts/ plus the name, and in that case the path only reaches toJson and release.
     * Both paints get the new typeface so stroke and fill match.
     */
    public void setFont(String fontName, String path, boolean isCustom, int position, FontLoader fontLoader) {
        this.fontName = fontName;
        this.fontPosition = position;
        this.fontPath = path;
        this.customFont = isCustom;
        this.typeface = isCustom ? fontLoader.loadCustom(fontPath + fontName) : fontLoader.load(context, "fonts/" + fontName);
        this.fillPaint.setTypeface(typeface);
        this.strokePaint.setTypeface(typeface);
    }

    public TextSticker setType(StickerType type) {
        this.type = type;
        return this;
    }

    @Override
    public void setTextColor(String textColor, int position) {
        this.textColor = textColor;
        this.textColorPosition = position;
        fillPaint.setColor(Color.parseColor(textColor));
        fillPaint.setAlpha(getAlpha());
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    @Override
    public void applyMatrix(Matrix matrix) {

    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public TextSticker setLeft(float left) {
        this.left = left;
        return this;
    }

    /**
     * Both paints get the spacing so the outline stays aligned with the fill.
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        fillPaint.setLetterSpacing(letterSpacing);
        strokePaint.setLetterSpacing(letterSpacing);
    }
}
