/*
 * Keeps the editor's items in one list whose order is the drawing order and, read backwards, the
 * hit-testing order, plus handlingBean, the single selected item every setter acts on. Touch
 * events pick the topmost unlocked item, then drag, pinch, turn or resize it through gesture
 * fields kept between events, and report results to an EditorTouchListener when one is set. Image
 * items move through their Matrix, text items through a centre point and angle, which is why most
 * helpers branch on the item's class. When cropping is on, drawing and touch also go to a
 * StickerCropper built for the handled image.
 */
package com.evrolix.mystickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import common.FontLoader;
import common.StickerType;
import editor.EditorTouchListener;

/**
 * The editor canvas: holds the text and image items in drawing order (the last one is on top),
 * selects one by touch, drags it with one finger and pinches or turns it with two. The items are
 * saved to and loaded from the template's item JSON, a JSON array of each item's toJson().
 */
public class ADrawView extends View {

    /**
     * Pixels moved by one nudge from setMove.
     */
    private static final float MOVE_STEP = 5f;

    /**
     * getStickerList returns this list itself, so changes made through it change what is drawn and
     * saved.
     */
    private final ArrayList<AbstractSticker> stickers = new ArrayList<>();
    /**
     * Null when nothing is selected; the setters below then do nothing, except setViewAlpha, which
     * still invalidates.
     */
    private AbstractSticker handlingBean;
    private EditorTouchListener listener;

    // gesture state
    private boolean moved, wasSelected, resizingText;
    /**
     * Last pointer position and, for two fingers, their last distance and angle; each move applies
     * only the change since the previous event, and lastDistance 0 means no two-finger baseline
     * yet.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    /**
     * Set through setCropEnable, which also builds or drops the cropper; onDraw and onTouchEvent
     * use the cropper only when both are set.
     */
    public boolean cropEnabled;
    private StickerCropper cropper;

    public ADrawView(Context context) {
        super(context);
    }

    public ADrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStickerListener(EditorTouchListener listener) {
        this.listener = listener;
    }

    public ArrayList<AbstractSticker> getStickerList() {
        return stickers;
    }

    public AbstractSticker getHandlingBean() {
        return handlingBean;
    }

    /**
     * Makes the item the handled one and reports it as a selection.
     */
    public void setHandlingBean(AbstractSticker sticker) {
        // Selection comes first and the report second, so the listener sees the new item already
        // handled.
        selectSticker(sticker);
        notifySelected(sticker);
    }

    /**
     * Makes the item the handled one, showing its handles, without reporting it.
     */
    public void selectSticker(AbstractSticker sticker) {
        // Only the previous item loses its handles; reselecting the same item keeps them on.
        if (handlingBean != null && handlingBean != sticker) {
            handlingBean.setShowHandles(false);
        }
        handlingBean = sticker;
        if (sticker != null) {
            sticker.setShowHandles(true);
        }
        invalidate();
    }

    public void clearSelection() {
        if (handlingBean != null) {
            handlingBean.setShowHandles(false);
            handlingBean = null;
        }
        invalidate();
        // The listener hears about the clearing even when nothing was selected.
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    /**
     * Adds the image on top, scaled to half the canvas and centred, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Before layout the width and height are 0, so no fitting matrix is applied then.
        if (getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio keeps the whole image inside half the canvas: a 200x100 image on a
            // 1000x800 canvas gives min(2.5, 4) = 2.5, so it is drawn at 500x250.
            float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Centres the scaled size: (1000 - 500) / 2 = 250 and (800 - 250) / 2 = 275 for the
            // example above.
            matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
            sticker.applyMatrix(matrix);
        }
        // The tag is written to and read back from the item JSON; a missing one is filled from the
        // current time in milliseconds.
        if (sticker.getTag() == null) {
            sticker.setTag(System.currentTimeMillis() + "");
        }
        stickers.add(sticker);
        setHandlingBean(sticker);
        // Reported as released as well, so the listener gets the placed image just as after a
        // touch ends.
        if (listener != null) {
            listener.onStickerReleased(sticker);
        }
    }

    /**
     * Adds a text item on top. Its first draw centres it and limits its lines to 90% of the
     * canvas width.
     */
    public void addText(String text, double canvasWidth, FontLoader fontLoader) {
        // The canvas width is passed both as the line limit and as the canvas width; the two true
        // flags differ from readText, which passes false for loaded items.
        TextSticker textSticker = new TextSticker(this, getContext(), System.currentTimeMillis() + "", text,
                true, true, (float) canvasWidth, (float) canvasWidth, fontLoader);
        textSticker.setType(StickerType.TEXT);
        stickers.add(textSticker);
        setHandlingBean(textSticker);
    }

    /**
     * Builds the items from the template's item JSON. Positions and sizes are multiplied by
     * scale (canvas width over the width the JSON was written at); image files are read from
     * folder. An image whose file can't be decoded is left out.
     */
    public void loadTemplate(String itemJson, String folder, float scale, Context context, FontLoader fontLoader) {
        // Null, empty or blank JSON loads nothing and leaves the list and canvas as they are.
        if (itemJson == null || itemJson.trim().isEmpty()) {
            return;
        }
        // Items are appended to whatever the list already holds; malformed JSON or a non-array top
        // level throws from Gson here.
        JsonArray items = JsonParser.parseString(itemJson).getAsJsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            // valueOf throws for a type name StickerType doesn't have, ending the load part way
            // through.
            StickerType type = StickerType.valueOf(item.get("type").getAsString());
            if (type == StickerType.TEXT) {
                stickers.add(readText(item, scale, context, fontLoader));
            } else {
                // Every type other than TEXT goes down the image path and keeps its own type.
                Sticker sticker = readImage(item, folder, scale, context, type);
                if (sticker != null) {
                    stickers.add(sticker);
                }
            }
        }
        invalidate();
    }

    private TextSticker readText(JsonObject o, float scale, Context context, FontLoader fontLoader) {
        // Each get(...).getAs... call fails if its key is missing, so the JSON must carry every
        // key read here.
        TextSticker t = new TextSticker(this, context, o.get("tag").getAsString(), o.get("text").getAsString(), false, false,
                o.get("max_line_width").getAsFloat() * scale, getWidth(), fontLoader);
        t.setType(StickerType.TEXT);
        t.setLocked(o.get("is_locked").getAsInt() == 1);
        t.setFont(o.get("font").getAsString(), o.get("font_path").getAsString(), o.get("is_custom_font").getAsBoolean(),
                o.get("font_position").getAsInt(), fontLoader);
        // Lengths (size, stroke, line spacing, shadow blur and offsets, centre) are multiplied by
        // scale; alpha, colours, letter spacing and angle are taken as saved.
        t.setTextSize(o.get("text_size").getAsFloat() * scale);
        t.setAlpha(o.get("alpha").getAsInt());
        t.setTextColor(o.get("text_color").getAsString(), o.get("text_color_position").getAsInt());
        t.setTextAlign(o.get("text_align").getAsInt());
        t.setStrokeColor(o.get("stroke_color").getAsString(), o.get("stroke_color_position").getAsInt());
        t.setStrokeWidth(o.get("stroke_width").getAsFloat() * scale);
        t.setLineSpacing(o.get("line_spacing").getAsFloat() * scale);
        t.setLetterSpacing(o.get("letter_spacing").getAsFloat());
        t.setShadowWidth(o.get("shadow_width").getAsFloat() * scale);
        // Shadow width is read back from the item so setShadow receives the scaled value just set.
        t.setShadow(t.getShadowWidth(), o.get("shadow_alpha").getAsInt(), o.get("shadow_x").getAsFloat() * scale,
                o.get("shadow_y").getAsFloat() * scale, o.get("shadow_color").getAsString(), o.get("shadow_color_position").getAsInt());
        t.setCenterX(o.get("text_center_x").getAsFloat() * scale);
        t.setCenterY(o.get("text_center_y").getAsFloat() * scale);
        t.setAngle(o.get("angle").getAsFloat());
        return t;
    }

    private Sticker readImage(JsonObject o, String folder, float scale, Context context, StickerType type) {
        String name = o.get("image_path").getAsString();
        // The file name from the JSON is resolved inside folder; decodeFile returns null for a
        // missing or undecodable file, and the item is then dropped.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(folder, name).getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        Sticker s = new Sticker(this, context, name, bitmap);
        s.setType(type);
        s.setTag(o.get("tag").getAsString());
        s.setLocked(o.get("is_locked").getAsInt() == 1);
        // Image items keep their tint through the shared text colour setter.
        s.setTextColor(o.get("color").getAsString(), o.get("color_position").getAsInt());
        s.setAlpha(o.get("alpha").getAsInt());
        // Loaded items start without handles; they are selected later by touch or setHandlingBean.
        s.setShowHandles(false);
        Matrix m = new Matrix();
        // The nine values fill the 3x3 matrix in row order: scale, skew and translate of the x
        // row, then of the y row, then the perspective row.
        m.setValues(new float[]{
                o.get("scale_x").getAsFloat(), o.get("screw_x").getAsFloat(), o.get("translate_x").getAsFloat(),
                o.get("screw_y").getAsFloat(), o.get("scale_y").getAsFloat(), o.get("translate_y").getAsFloat(),
                o.get("per_sp_0").getAsFloat(), o.get("per_sp_1").getAsFloat(), o.get("per_sp_2").getAsFloat()});
        // postScale applies after the saved matrix, so translations scale too: a translate_x of
        // 100 at scale 1.5 becomes 150.
        m.postScale(scale, scale);
        s.applyMatrix(m);
        return s;
    }

    /**
     * The item JSON of all items in drawing order. The file name of each image item is added to
     * keptFiles, so the template folder keeps it.
     */
    public String saveStickers(ArrayList keptFiles) {
        // Each item's toJson() is joined with commas between them, so an empty list gives "[]".
        StringBuilder json = new StringBuilder("[");
        // A copy is iterated, so a change to the list made during the loop can't throw a
        // ConcurrentModificationException.
        for (AbstractSticker sticker : new ArrayList<>(stickers)) {
            // Anything beyond the opening bracket means an item is already written, so a comma
            // goes first.
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(sticker.toJson());
            if (sticker instanceof Sticker) {
                // Only the last path segment is kept, as readImage looks files up by name inside
                // the folder.
                keptFiles.add(new File(((Sticker) sticker).getFilePath()).getName());
            }
        }
        return json.append(']').toString();
    }

    public void setFont(String fontName, String fontPath, boolean isCustom, int position, FontLoader fontLoader) {
        // This setter and the text-only setters below ignore image items and an empty selection.
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setFont(fontName, fontPath, isCustom, position, fontLoader);
            invalidate();
        }
    }

    /**
     * Text colour of a text item, tint of an image item.
     */
    public void setColor(String color, int position) {
        if (handlingBean != null) {
            handlingBean.setTextColor(color, position);
            invalidate();
        }
    }

    /**
     * 0 left, 1 centre, 2 right, on the handled text item.
     */
    public void setTextAlign(int align) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setTextAlign(align);
            invalidate();
        }
    }

    /**
     * Adds the font (path + name) of every text item to paths, so the fonts in use are kept.
     */
    public boolean loadFontPaths(ArrayList paths) {
        for (AbstractSticker sticker : new ArrayList<>(stickers)) {
            if (sticker instanceof TextSticker) {
                TextSticker t = (TextSticker) sticker;
                paths.add(t.getFontPath() + t.getFontName());
            }
        }
        // Always returns true; the list passed in is the real output.
        return true;
    }

    public void setStrokeColor(String color, int position) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setStrokeColor(color, position);
            invalidate();
        }
    }

    public void setShadowColor(String color, int position) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setShadowColor(color, position);
            invalidate();
        }
    }

    public void setShadowBlur(double width) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setShadowWidth((float) width);
            invalidate();
        }
    }

    public void setShadowAlpha(int alpha) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setShadowAlpha(alpha);
            invalidate();
        }
    }

    public void setShadowXPosition(double x) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setShadowX((float) x);
            invalidate();
        }
    }

    public void setShadowYPosition(double y) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setShadowY((float) y);
            invalidate();
        }
    }

    public void setTextStrokeWidth(double width) {
        if (handlingBean instanceof TextSticker) {
            TextSticker t = (TextSticker) handlingBean;
            t.setStrokeWidth((float) width);
            // Stroke drawing is on only for a positive width; 0 or less turns it off while keeping
            // the value.
            t.setStrokeEnabled(width > 0);
            invalidate();
        }
    }

    public void setLineSpacing(double spacing) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setLineSpacing((float) spacing);
            invalidate();
        }
    }

    public void setLetterSpacing(double spacing) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setLetterSpacing((float) spacing);
            invalidate();
        }
    }

    public void setViewAlpha(int alpha) {
        if (handlingBean instanceof TextSticker) {
            ((TextSticker) handlingBean).setAlpha(alpha);
        } else if (handlingBean instanceof Sticker) {
            ((Sticker) handlingBean).setAlpha(alpha);
        }
        invalidate();
    }

    /**
     * Nudges the handled item by a few pixels, or centres it on the canvas.
     */
    public void setMove(AbstractSticker.Direction direction) {
        if (handlingBean == null) {
            return;
        }
        // CENTER moves by the gap between the canvas centre and the item's centre: an item centred
        // at (100, 200) on a 1000x800 canvas moves by (400, 200).
        float dx = 0, dy = 0;
        switch (direction) {
            case LEFT: dx = -MOVE_STEP; break;
            case RIGHT: dx = MOVE_STEP; break;
            case UP: dy = -MOVE_STEP; break;
            case DOWN: dy = MOVE_STEP; break;
            case CENTER:
                PointF c = centerOf(handlingBean);
                dx = getWidth() / 2f - c.x;
                dy = getHeight() / 2f - c.y;
                break;
            default: break;
        }
        translate(handlingBean, dx, dy);
        invalidate();
    }

    /**
     * Turns the handled item one degree and returns its angle.
     */
    public float rotateBy(boolean clockwise) {
        // Text turns by changing its angle; images turn around their pivot and report the rotation
        // read back from the sticker.
        float step = clockwise ? 1f : -1f;
        if (handlingBean instanceof TextSticker) {
            handlingBean.setAngle(handlingBean.getAngle() + step);
            invalidate();
            return handlingBean.getAngle();
        } else if (handlingBean instanceof Sticker) {
            Sticker s = (Sticker) handlingBean;
            s.rotateAround(step, s.getPivot());
            invalidate();
            return s.getRotation();
        }
        return 0;
    }

    /**
     * One step of the size ruler: a text item grows or shrinks by 1 px, an image by 1%. Returns the
     * label the ruler shows (pixels for text, width in percent of the screen for images).
     */
    public String changeTextSize(boolean manual, boolean increase) {
        if (handlingBean instanceof TextSticker) {
            TextSticker t = (TextSticker) handlingBean;
            // Text size never drops below 1 px: at 1, a decrease keeps it at 1.
            t.setTextSize(Math.max(1f, t.getTextSize() + (increase ? 1f : -1f)));
            invalidate();
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            return String.format(Locale.ENGLISH, "%d px", (int) t.getTextSize());
        } else if (handlingBean instanceof Sticker) {
            Sticker s = (Sticker) handlingBean;
            // Shrinking divides by 1.01 rather than multiplying by 0.99, so one step up and one
            // step down return to the same size.
            s.scaleAround(increase ? 1.01f : 1 / 1.01f, s.getPivot());
            invalidate();
            // The scaled width over the screen width, truncated: 540 px on a 1080 px wide screen
            // shows 50 %.
            return String.format(Locale.ENGLISH, "%d %%", (int) (s.getScaledWidth() * 100f / getResources().getDisplayMetrics().widthPixels));
        }
        return "";
    }

    /**
     * Duplicates the handled item, a little down and right of it, and selects the copy.
     */
    public void duplicateHandling(String folder) {
        AbstractSticker copy;
        if (handlingBean instanceof TextSticker) {
            // The copy is then moved 30 px right and down so it doesn't cover the original
            // exactly.
            copy = ((TextSticker) handlingBean).duplicate(this);
        } else if (handlingBean instanceof Sticker) {
            copy = ((Sticker) handlingBean).duplicate(this);
        } else {
            return;
        }
        translate(copy, 30f, 30f);
        // The copy goes on top of every item, not just above the original.
        stickers.add(copy);
        setHandlingBean(copy);
    }

    /**
     * Mirrors the handled image item. Text items are not mirrored.
     */
    public void flipHandling() {
        if (handlingBean instanceof Sticker) {
            handlingBean.flipHorizontal();
            invalidate();
        }
    }

    /**
     * Removes the handled item and frees its bitmap.
     */
    public void removeHandling() {
        if (handlingBean == null) {
            return;
        }
        AbstractSticker removed = handlingBean;
        // handlingBean is cleared before onRemoved and clearSelection, so clearSelection finds
        // nothing to hide and only invalidates and tells the listener.
        stickers.remove(removed);
        handlingBean = null;
        removed.onRemoved();
        clearSelection();
    }

    public Bitmap getScreenBitmap() {
        return getScaledBitmap(getWidth(), getHeight());
    }

    /**
     * The items without handles, drawn on a transparent bitmap of the given size.
     */
    public Bitmap getScaledBitmap(int width, int height) {
        // A new bitmap with alpha is made on each call, so areas with no item stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            // Scales from the view's size to the requested one: a 540x960 view exported at
            // 1080x1920 draws every item at twice its size; before layout no scale is applied.
            canvas.scale(width / (float) getWidth(), height / (float) getHeight());
        }
        // Handles are hidden for the export and turned back on only if the same item is still
        // handled afterwards.
        AbstractSticker selected = handlingBean;
        if (selected != null) {
            selected.setShowHandles(false);
        }
        for (AbstractSticker sticker : new ArrayList<>(stickers)) {
            sticker.draw(canvas);
        }
        if (selected != null && selected == handlingBean) {
            selected.setShowHandles(true);
        }
        return bitmap;
    }

    /**
     * Frees every item's bitmap and font.
     */
    public void release() {
        // After release the list is empty and nothing is handled; unlike clearSelection, the
        // listener is not told.
        for (AbstractSticker sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
        handlingBean = null;
    }

    // crop frame (TestActivity)

    public void setCropEnable(boolean enable) {
        cropEnabled = enable;
        // A cropper is built only for a handled image; for text or no selection the flag is set
        // but no cropper exists, so drawing and touch behave as before.
        if (enable && handlingBean instanceof Sticker) {
            cropper = new StickerCropper(getContext(), this, (Sticker) handlingBean);
        } else {
            cropper = null;
        }
        invalidate();
    }

    public void setCropRatio(String ratio) {
        if (cropper != null) {
            cropper.setAspectRatio(ratio);
        }
    }

    public void setAngle(float angle) {
        if (cropper != null) {
            // rotateBy receives the cropper's current rotation minus the given angle, not the
            // angle itself.
            cropper.rotateBy(cropper.getRotation() - angle);
        }
    }

    /**
     * Touch points are used as canvas points, since onDraw applies no transform of its own.
     */
    public float getCanvasX(MotionEvent event) {
        return event.getX();
    }

    public float getCanvasY(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in list order, so later items cover earlier ones; the crop frame goes over all of
        // them.
        for (AbstractSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (cropEnabled && cropper != null) {
            cropper.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While cropping with a cropper, every event goes to it and nothing is selected or moved.
        if (cropEnabled && cropper != null) {
            cropper.onTouchEvent(event);
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture starts unmoved, with the first finger as the reference point.
                moved = false;
                lastX = x;
                lastY = y;
                // A touch on the handled text's handle wins over selecting another item beneath
                // it.
                resizingText = handlingBean instanceof TextSticker && onTextHandle((TextSticker) handlingBean, x, y);
                if (resizingText) {
                    return true;
                }
                AbstractSticker hit = findItemAt(x, y);
                // Remembered so ACTION_UP can tell a second tap on the selected text from the tap
                // that selected it.
                wasSelected = hit != null && hit == handlingBean;
                // Empty space clears the selection and passes the point to the listener as a
                // watermark touch.
                if (hit == null) {
                    if (handlingBean != null) {
                        clearSelection();
                    }
                    if (listener != null) {
                        listener.onWatermarkTouched(x, y);
                    }
                    return true;
                }
                // Touching the already handled item doesn't report it again.
                if (!wasSelected) {
                    setHandlingBean(hit);
                }
                // onTextTouched comes on every touch of a text, selected or not.
                if (hit instanceof TextSticker && listener != null) {
                    listener.onTextTouched((TextSticker) hit);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands; a third finger doesn't
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingBean == null) {
                    return true;
                }
                // Only the first two fingers count: a spread from 100 to 150 px scales by 1.5, and
                // a change from 10 to 25 degrees turns by 15.
                if (event.getPointerCount() >= 2) {
                    float d = distance(event), a = angle(event);
                    if (lastDistance > 0) {
                        zoomAndTurn(d / lastDistance, a - lastAngle);
                    }
                    lastDistance = d;
                    lastAngle = a;
                    moved = true;
                } else if (resizingText) {
                    resizeText((TextSticker) handlingBean, x, y);
                } else if (Math.abs(x - lastX) > 0 || Math.abs(y - lastY) > 0) {
                    translate(handlingBean, x - lastX, y - lastY);
                    moved = true;
                }
                // Updated after every move, in every branch, so the next change is measured from
                // here.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left down goes on dragging from where it is
                int up = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(up);
                lastY = event.getY(up);
                // Zero marks the two-finger baseline as stale, so the next two-finger move only
                // records a new distance and angle instead of jumping.
                lastDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on an already selected text that neither moved nor resized asks for
                // editing; the tap that first selects it does not.
                if (handlingBean instanceof TextSticker) {
                    if (wasSelected && !moved && !resizingText && listener != null) {
                        listener.onTextEditRequested((TextSticker) handlingBean);
                    }
                } else if (handlingBean instanceof Sticker && listener != null) {
                    // Image items are reported released after every touch, moved or not.
                    listener.onStickerReleased((Sticker) handlingBean);
                }
                resizingText = false;
                return true;
            default:
                return true;
        }
    }

    private void notifySelected(AbstractSticker sticker) {
        if (listener == null) {
            return;
        }
        if (sticker instanceof TextSticker) {
            listener.onTextSelected((TextSticker) sticker);
        } else if (sticker instanceof Sticker) {
            listener.onStickerSelected((Sticker) sticker);
        }
    }

    /**
     * The topmost unlocked item under the point.
     */
    private AbstractSticker findItemAt(float x, float y) {
        // From the end so the topmost item wins; locked items are never picked, so touches fall
        // through to the items below them.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            AbstractSticker s = stickers.get(i);
            if (s.isLocked()) {
                continue;
            }
            if (s instanceof Sticker) {
                if (((Sticker) s).containsPoint(new float[]{x, y})) {
                    return s;
                }
            } else {
                float[] p = toTextFrame((TextSticker) s, x, y);
                if (p[0] >= s.getLeft() && p[0] <= s.getRight() && p[1] >= s.getTop() && p[1] <= s.getBottom()) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * The point in the text's unrotated frame (its bounds are kept in that frame).
     */
    private static float[] toTextFrame(TextSticker t, float x, float y) {
        float[] p = {x, y};
        Matrix m = new Matrix();
        // Rotating by the negative angle around the centre undoes the text's turn: at an angle of
        // 90, a point 10 px below the centre maps to 10 px right of it.
        m.setRotate(-t.getAngle(), t.getCenterX(), t.getCenterY());
        m.mapPoints(p);
        return p;
    }

    private static boolean onTextHandle(TextSticker t, float x, float y) {
        float[] p = toTextFrame(t, x, y);
        // The zone grows for full-width text: radius 20 or 40, and the test below uses twice that,
        // so a touch within 40 or 80 px of a point 10 px inside the outer bottom-right corner
        // counts.
        float radius = t.isFullWidth() ? 40f : 20f;
        float dx = p[0] - (t.getOuterRight() - 10f), dy = p[1] - (t.getOuterBottom() - 10f);
        return t.getOuterRight() != 0 && dx * dx + dy * dy <= radius * radius * 4;
    }

    /**
     * Dragging the right handle sets the line width: twice the handle's distance from the centre.
     */
    private void resizeText(TextSticker t, float x, float y) {
        float[] p = toTextFrame(t, x, y);
        // Twice the distance from the centre keeps the text centred: a touch 150 px right of the
        // centre sets a 300 px line; it never goes below 1.
        t.setMaxLineWidth(Math.max(2 * Math.abs(p[0] - t.getCenterX()), 1f));
        if (listener != null) {
            listener.onZoomChanged(t.getTextSize());
        }
    }

    private void zoomAndTurn(float factor, float degrees) {
        if (handlingBean instanceof TextSticker) {
            TextSticker t = (TextSticker) handlingBean;
            // Size and line width scale by the same factor: 1.5 turns 40 px text with a 300 px
            // line into 60 px and 450 px.
            t.setTextSize(t.getTextSize() * factor);
            t.setMaxLineWidth(t.getMaxLineWidth() * factor);
            t.setAngle(t.getAngle() + degrees);
            if (listener != null) {
                listener.onZoomChanged(t.getTextSize());
                listener.onRotationChanged(t.getAngle());
            }
        } else if (handlingBean instanceof Sticker) {
            Sticker s = (Sticker) handlingBean;
            PointF pivot = s.getPivot();
            // Scaling and turning share one pivot, read before either change.
            s.scaleAround(factor, pivot);
            s.rotateAround(degrees, pivot);
            if (listener != null) {
                // Images report rotation and scaled width in one call, while text reports size and
                // angle separately.
                listener.onGestureUpdate(s.getRotation(), s.getScaledWidth());
            }
        }
    }

    private static PointF centerOf(AbstractSticker s) {
        if (s instanceof Sticker) {
            return ((Sticker) s).getPivot();
        }
        return new PointF(s.getCenterX(), s.getCenterY());
    }

    private static void translate(AbstractSticker s, float dx, float dy) {
        if (s instanceof Sticker) {
            // Images move by adding a translation after their matrix, text by shifting its centre.
            s.getMatrix().postTranslate(dx, dy);
        } else {
            s.setCenterX(s.getCenterX() + dx);
            s.setCenterY(s.getCenterY() + dy);
        }
    }

    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
        // Only the first two pointers are measured; any other fingers are ignored.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent e) {
        // Angle of the line from pointer 0 to pointer 1 in degrees, between -180 and 180, with y
        // growing downward.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
