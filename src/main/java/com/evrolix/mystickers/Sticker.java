/*
 * Holds one bitmap sticker and draws it through a matrix that maps sticker-local coordinates, from
 * (0,0) to (width,height), onto the canvas. Rotation, scale, the pivot, hit testing and the JSON
 * output are all read back from that one matrix, combined with either explicit base sizes or the
 * bitmap's own size. Alpha and the tint color change the paint, while blur, contrast, brightness,
 * saturation, angle and the centre values are only stored, copied by duplicate and returned by
 * getters. After onRemoved or release the bitmap is null, so draw paints nothing.
 */
package com.evrolix.mystickers;

import common.StickerType;
import common.ViewColors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class Sticker extends AbstractSticker {
    Path outline =null;
    private Context context;
    private float baseWidth;
    private float baseHeight;
    private String filePath;
    private float blur;
    private float contrast;
    private float brightness;
    private String tag;
    private float saturation;
    private StickerType type = StickerType.ARTWORK;
    private String color ="#FFFFFF";
    private int colorPosition = -1;
    private int alpha = 255;
    private float angle =0;
    private float borderWidth =0;
    private float centerX =0;
    private float centerY =0;
    /**
     * Null after onRemoved or release; getWidth and getHeight read it only when the matching base
     * size is zero.
     */
    private Bitmap bitmap;
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showHandles =true;
    private boolean selected = false;
    private boolean locked = false;
    /**
     * Scratch buffer that every matrixValue call overwrites.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Set by setScale and read only by draw, as an extra scale when mirrored is set; it never
     * changes the matrix.
     */
    private float zoom;



    /**
     * The bitmap is not set here, so setBitmap must follow before drawing, and before getWidth or
     * getHeight if a base size is zero.
     */
    private Sticker(View view,Context context, String filePath, float width, float height) {
        this.context = context;
        this.filePath = filePath;
        this.baseWidth = width;
        this.baseHeight = height;
        initialize(view);
    }

    private void drawOutline(RectF rectF, Canvas canvas) {

        // The canvas has already been concatenated with the matrix, so dividing by the scale keeps
        // the stroke near 5 pixels on screen; at scale 2 the local width is 2.5.
        outlinePaint.setStrokeWidth(5 / getScale());
        outlinePaint.setAlpha(this.outlineAlpha);
        outlinePaint.setPathEffect(new CornerPathEffect(14.0f / getScale()));
        // The 10-unit padding is in local units, so the gap around the image grows and shrinks
        // with the sticker.
        canvas.drawRect(rectF.left-10, rectF.top-10, rectF.right+10, rectF.bottom+10, outlinePaint);
    }

    private void initialize(View view) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        outlinePaint.setColor(ViewColors.getColor(view));
        // The matrix is still identity here, so the scale is 1 and the width is 5; drawOutline
        // resets the width on every draw.
        outlinePaint.setStrokeWidth(5 / getScale());
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setDither(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setAntiAlias(true);
        outline = new Path();
        outline.moveTo(100,100);
        outline.lineTo(500,100);
        outline.lineTo(500,500);
        outline.lineTo(100,500);
        outline.close();
    }

    // Fits the source aspect ratio inside the target size.
    private static int[] fitSize(double targetWidth, double targetHeight, double source_width, double source_height) {
        double wid,ht;
        // Example: a 100x40 target and a 200x100 source give a ratio of 2, so the width is 100 and
        // the height 50; 50 exceeds 40, so r = 0.8 and the result is 80x40.
        if (source_width / source_height >= 1) {
            wid = targetWidth;
            ht = source_height * (wid / source_width);
            if(ht > targetHeight){

                double r = targetHeight / ht;
                wid = wid * r;
                ht = ht * r;
            }
        } else {
            ht = targetHeight;
            wid = source_width * (ht / source_height);
            if(wid > targetWidth){

                double r = targetWidth / wid;
                wid = wid * r;
                ht = ht * r;
            }
        }

        // The casts truncate, so a fractional size such as 79.9 becomes 79.
        return new int[]{ (int) wid, (int) ht };
    }

    // Bounding box of the point pairs, each coordinate rounded to one decimal.
    public static void computeBounds(RectF dst, float[] pts)
    {
        // Starting at the infinities lets the first point replace every edge; with no pairs the
        // loop never runs and sort swaps the infinities into a rectangle that spans everything.
        dst.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < pts.length; i += 2)
        {
            // Rounds to one decimal, so 3.14 becomes round(31.4) / 10 = 3.1.
            float x = (Math.round(pts[i - 1] * 10)/10.0F);
            float y = (Math.round(pts[i] * 10)/10.0F);
            dst.left = x < dst.left ? x : dst.left;
            dst.top = y < dst.top ? y : dst.top;
            dst.right = x > dst.right ? x : dst.right;
            dst.bottom = y > dst.bottom ? y : dst.bottom;
        }
        dst.sort();
    }


    @Override
    public void setScale(float value) {

        this.zoom = value;

    }

    /**
     * Undoes the rotation on both the corners and the touch point, so an axis-aligned box test
     * works on a rotated sticker. The shared scratch arrays make this non-reentrant, and point must
     * hold at least an x,y pair.
     */
    public boolean containsPoint(float[] point)
    {
        // A fresh matrix that holds only the inverse rotation, applied about the origin; because
        // corners and touch point get the same rotation, their relative positions are kept.
        Matrix matrix = new Matrix();
        float angle = getRotation();
        matrix.setRotate(-angle);
        // Fills the local corners, then maps them to canvas coordinates with the sticker matrix.
        fillCorners(cornerPoints);
        mapPoints(mappedCorners, cornerPoints);
        matrix.mapPoints(boundsPoints, mappedCorners);
        matrix.mapPoints(touchPoint, point);
        computeBounds(bounds, boundsPoints);
        // RectF.contains is half-open on the right and bottom edges, and the one-decimal rounding
        // can move an edge by up to 0.05.
        return bounds.contains(touchPoint[0], touchPoint[1]);
    }

    /**
     * Requires a live bitmap: after onRemoved or release, bitmap is null and copy throws. The
     * tag is the current millisecond, so two copies made in the same millisecond share it.
     */
    Sticker duplicate(View view) {
        // Passing the current size as base sizes pins the copy to that size, whatever bitmap it
        // holds.
        Sticker sticker=new Sticker(view,context,filePath, getWidth(), getHeight());
        sticker.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        sticker.setTag(System.currentTimeMillis()+"");
        sticker.setAlpha(alpha);
        sticker.setAngle(getAngle());
        sticker.setBorderWidth(getBorderWidth());
        // getBottom, getTop, getLeft and getRight return blur, saturation, brightness and
        // contrast, so these four lines copy those values.
        sticker.setBlur(getBottom());
        sticker.setSaturation(getTop());
        sticker.setBrightness(getLeft());
        sticker.setContrast(getRight());
        sticker.setCenterX(getCenterX());
        sticker.setCenterY(getCenterY());
        sticker.setContext(context);
        sticker.setShowHandles(false);
        sticker.setLocked(isLocked());
        sticker.setTextColor(getTextColor(), getColorPosition());
        sticker.setType(getType());
        // Matrix.set copies the values, so later transforms on either sticker leave the other
        // alone.
        sticker.applyMatrix(getMatrix());
        sticker.setSelected(false);
        sticker.setScale(zoom);
        sticker.setFlipped(mirrored);
        return sticker;
    }


    public Bitmap getScaledBitmap(int cWid,int cHt) {
        Bitmap bitmap=this.bitmap;
        if(bitmap!=null) {
            // Returns a new bitmap and leaves the sticker's own bitmap as it was; a fitted size
            // that truncates to 0 makes createScaledBitmap throw.
            int[] newSize=fitSize(cWid, cHt, bitmap.getWidth(), bitmap.getHeight());

            bitmap = Bitmap.createScaledBitmap(bitmap, newSize[0], newSize[1], true);
            return bitmap;
        }
        else return null;
    }

    public RectF getBounds()
    {
        RectF dst = new RectF();
        fillBounds(dst);
        return dst;
    }

    public void fillBounds(RectF dst)
    {
        // Local, untransformed space; the matrix is not applied.
        dst.set(0, 0, getWidth(), getHeight());
    }

    public void fillCorners(float[] dst)
    {
        // The order is top-left, top-right, bottom-left, bottom-right, as x,y pairs; dst needs at
        // least eight slots.
        dst[0] = 0;
        dst[1] = 0.0F;
        dst[2] = getWidth();
        dst[3] = 0.0F;
        dst[4] = 0.0F;
        dst[5] = getHeight();
        dst[6] = getWidth();
        dst[7] = getHeight();
    }

    public PointF getCenter()
    {
        PointF dst = new PointF();
        fillCenter(dst);
        return dst;
    }

    public void fillCenter(PointF dst)
    {
        // Local centre; a 200x100 sticker gives (100, 50).
        dst.set(getWidth() * 1.0F / 2.0F, getHeight() * 1.0F / 2.0F);
    }

    public int getColorPosition() {
        return colorPosition;
    }




    public float getRotation()
    {
        // For a rotation by t the skew-x value is -sin t, so negating atan2(-sin t, cos t) yields
        // t; a 90-degree turn returns 90.
        return rotationOf(matrix);
    }

    public float getScale()
    {
        return scaleOf(matrix);
    }

    public float getScaledWidth()
    {
        return scaleOf(matrix) * getWidth();
    }

    public int getHeight()
    {
        // A zero base height means the size comes from the bitmap, which throws
        // NullPointerException once the bitmap is freed.
        if(baseHeight==0) {
            return bitmap.getHeight();
        }
        else
            return (int)baseHeight;
    }

    public String getFilePath() {
        return filePath;
    }

    public StickerType getType() {
        return type;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public PointF getPivot()
    {
        // Canvas position of the local centre: mapPoint overwrites the point with the centre, then
        // maps it through the matrix.
        PointF dst = getCenter();
        float[] mapped = new float[2];
        float[] source = new float[2];
        mapPoint(dst, mapped, source);
        return dst;
    }

    public void mapPoint(PointF point, float[] dst, float[] tmp)
    {
        // Whatever point held on entry is discarded; tmp and dst each need at least two slots.
        fillCenter(point);
        tmp[0] = point.x;
        tmp[1] = point.y;
        mapPoints(dst, tmp);
        point.set(dst[0], dst[1]);
    }

    public void mapPoints(float[] dst, float[] src)
    {
        matrix.mapPoints(dst, src);
    }

    public float rotationOf(Matrix matrix)
    {
        return (float)Math.toDegrees(-Math.atan2(matrixValue(matrix, 1), matrixValue(matrix, 0)));
    }

    public float scaleOf(Matrix matrix)
    {
        // Uses scale-x and skew-y, which are s cos t and s sin t under a uniform scale s with
        // rotation t, so the root gives s; a 90-degree turn at scale 2 gives sqrt(0 + 4) = 2.
        return (float)Math.sqrt(Math.pow(matrixValue(matrix, 0), 2.0D) + Math.pow(matrixValue(matrix, 3), 2.0D));
    }

    public float matrixValue(Matrix matrix, int index)
    {
        // Reads into the shared buffer, so the result must be used before the next call.
        matrix.getValues(this.matrixValues);
        return this.matrixValues[index];
    }

    public String getTag() {
        return tag;
    }

    public int getWidth()
    {
        if(baseWidth==0)
        {
            return bitmap.getWidth();
        }
        else{
            return  (int) baseWidth;
        }
    }

    /**
     * Image-cache removal errors are only logged, so the bitmap is still recycled. After this, draw
     * paints nothing, and getWidth and getHeight depend on the base sizes.
     */
    @Override
    public void onRemoved() {
        if(bitmap!=null) {
            try {
                MemoryCacheUtils.removeFromCache("file://" +filePath, ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache("file://" +filePath, ImageLoader.getInstance().getDiskCache());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            bitmap.recycle();
            bitmap=null;
            System.gc();
        }
    }



    /**
     * Scratch arrays reused by each containsPoint call.
     */
    private float[] boundsPoints=new float[8];
    private float touchPoint[]=new float[2];
    private float cornerPoints[]=new float[8];
    private float mappedCorners[]=new float[8];
    private RectF bounds=new RectF();
    /**
     * Maps local coordinates to canvas coordinates; getMatrix hands out this same object, so
     * callers such as flipHorizontal change it in place.
     */
    private Matrix matrix =new Matrix();
    private float[] rotatedCorners = new float[8];
    private float[] scratchPoints = new float[8];
    private boolean mirrored = false;

    @Override
    public void setFlipped(boolean value) {
        this.mirrored = value;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // The paint alpha applies to the bitmap only; the outline has its own alpha.
        paint.setAlpha(alpha);
    }

    private RectF outlineRect = new RectF();
    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int outlineAlpha = 255;


    @Override
    public void draw(Canvas canvas) {
        if(bitmap!=null) {
            canvas.save();
            // Once the matrix is concatenated, the bitmap is drawn at local (0,0).
            canvas.concat(getMatrix());

            // The inner save and restore are guarded by the same flag, so every save has a
            // matching restore.
            if(mirrored)
            {
                canvas.save();
                // Scales by zoom about the local centre; the outline drawn below sits inside this
                // extra scale as well.
                canvas.scale(zoom, zoom,getCenter().x,getCenter().y);
            }
            canvas.drawBitmap(bitmap, 0, 0, paint);

            if(isShowHandles())
            {
                RectF rectF=getBounds();
                drawOutline(rectF,canvas);
            }
            if(mirrored){

                canvas.restore();

            }
            canvas.restore();

        }
    }

    @Override
    public Sticker setAngle(float angle) {
        // The angle is only stored and is never applied to the matrix.
        this.angle = angle;
        return this;
    }

    @Override
    public void flipHorizontal() {
        // Post-scaling x by -1 about the centre's canvas position mirrors the sticker in place;
        // the mirrored flag is left unchanged.
        getMatrix().postScale(-1.0F, 1.0F, getPivot().x, getPivot().y);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public Sticker setBlur(float blur) {
        this.blur=blur;
        return this;
    }

    @Override
    public float getAngle() {
        return this.angle;
    }

    public Sticker setContext(Context context) {
        this.context=context;
        return this;
    }

    @Override
    public float getBottom() {
        return blur;
    }

    @Override
    public Sticker setShowHandles(boolean show) {
        this.showHandles =show;
        return this;
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    public void setHeight(int height) {
        baseHeight=height;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    public Sticker setType(StickerType type) {
        this.type=type;
        return this;
    }

    @Override
    public String getTextColor() {
        return color;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth= borderWidth;
    }

    @Override
    public String toJson()
    {
        // Only the file name is written, not its directory.
        String type = this.type.toString();
        String tag = getTag();
        int isLock = (isLocked()) ?1:0;
        File filePath = new File(this.filePath);
        String path = filePath.getName();
        int w = getWidth();
        int h = getHeight();
        String col = getTextColor();
        int colorPosition = getColorPosition();
        int alpha = getAlpha();
        Matrix m = getMatrix();
        float scalX,screwX,transX,screwY,scalY,transY,perSp0,perSp1,perSp2;
        float[] values = new float[9];
        m.getValues(values);
        scalX = values[Matrix.MSCALE_X];
        screwX = values[Matrix.MSKEW_X];
        transX = values[Matrix.MTRANS_X];
        screwY = values[Matrix.MSKEW_Y];
        scalY = values[Matrix.MSCALE_Y];
        transY = values[Matrix.MTRANS_Y];
        perSp0 = values[Matrix.MPERSP_0];
        perSp1 = values[Matrix.MPERSP_1];
        perSp2 = values[Matrix.MPERSP_2];

        PointF pivot = getPivot();
        float scale = getScale();
        float angle = getRotation();
        float x = pivot.x;
        float y = pivot.y;


        // Values are concatenated as they are; only is_locked and alpha are bare numbers, and
        // every other value is written as a JSON string.
        String jsonString = "{" +
                "\"type\":\"" + type + "\"," +
                "\"tag\":\"" + tag + "\"," +
                "\"is_locked\":" + isLock + "," +
                "\"image_path\":\"" + path + "\"," +
                "\"width\":\"" + w + "\"," +
                "\"height\":\"" + h + "\"," +
                "\"color\":\"" + col + "\"," +
                "\"color_position\":\"" + colorPosition + "\"," +
                "\"alpha\":" + alpha + "," +
                "\"scale_x\":\"" + scalX + "\"," +
                "\"screw_x\":\"" + screwX + "\"," +
                "\"translate_x\":\"" + transX + "\"," +
                "\"screw_y\":\"" + screwY + "\"," +
                "\"scale_y\":\"" + scalY + "\"," +
                "\"translate_y\":\"" + transY + "\"," +
                "\"per_sp_0\":\"" + perSp0 + "\"," +
                "\"per_sp_1\":\"" + perSp1 + "\"," +
                "\"per_sp_2\":\"" + perSp2 + "\"," +
                "\"scale\":\"" + scale + "\"," +
                "\"rotation\":\"" + angle + "\"," +
                "\"pointX\":\"" + x + "\"," +
                "\"pointY\":\"" + y + "\"" +
                "}";
        return  jsonString;
    }

    public Sticker setBrightness(float brightness) {
        this.brightness=brightness;

        return this;
    }

    @Override
    public float getLeft() {
        return brightness;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void rotateAround(float deg, PointF pivot) {
        // Post-concatenation applies the rotation after the existing transform, with the pivot in
        // canvas coordinates.
        matrix.postRotate(deg, pivot.x, pivot.y);
    }

    @Override
    public float getRight() {
        return contrast;
    }

    public void scaleAround(float scale, PointF pivot) {
        // Post-concatenated like rotateAround, with the same factor on both axes and the pivot in
        // canvas coordinates.
        matrix.postScale(scale, scale, pivot.x, pivot.y);
    }

    @Override
    public float getTop() {
        return saturation;
    }

    public Sticker setContrast(float contrast) {
        this.contrast = contrast;
        return this;
    }


    @Override
    public boolean isShowHandles() {
        return showHandles;
    }

    public Sticker setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public Sticker setSaturation(float saturation) {
        this.saturation = saturation;
        return this;
    }

    /**
     * Frees the bitmap without the image-cache removal done by onRemoved.
     */
    @Override
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    public void setWidth(int width)
    {
        // A nonzero value overrides the bitmap's width, and zero falls back to it.
        baseWidth=width;
    }

    @Override
    public void setControlAlpha(int controlAlpha)
    {
        this.outlineAlpha = controlAlpha;
    }

    @Override
    public void setCenterX(float centerX)
    {
        this.centerX=centerX;
    }

    @Override
    public void setCenterY(float centerY)
    {
        this.centerY=centerY;
    }

    @Override
    public void setTextColor(String color,int position) {
        // A position of -1 stores the color but leaves the paint's current color filter in place.
        this.color=color;
        this.colorPosition=position;
        if(position!=-1) {
            // SRC_ATOP paints the color only where the bitmap has pixels and keeps their alpha;
            // Color.parseColor throws IllegalArgumentException if it cannot parse the string.
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked=locked;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public Sticker(View view,Context context, String filePath, Bitmap bitmap) {
        this.context = context;
        this.filePath = filePath;
        this.bitmap = bitmap;
        // The base sizes are taken from the bitmap, so bitmap must not be null.
        baseWidth=bitmap.getWidth();
        baseHeight=bitmap.getHeight();
        initialize(view);

    }


}
