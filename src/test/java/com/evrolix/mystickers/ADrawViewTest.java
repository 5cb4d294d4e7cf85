/*
 * Robolectric tests of the ADrawView canvas. One saves an image sticker and a text item to JSON
 * and loads them back at half scale. The other checks tap selection, locking, reordering through
 * the layer adapter, and removal. Every view is measured and laid out at 1000x1000 and given a
 * listener that appends a token to events for each selection callback. That lets a test check the
 * order of callbacks as a single string.
 */
package com.evrolix.mystickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.privevel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import common.FontLoader;
import editor.EditorTouchListener;
import stickers.ui.StickerAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADrawViewTest {

    private final FontLoader fonts = new FontLoader();
    /**
     * Holds tokens such as sticker; and cleared; in arrival order. It is emptied with setLength(0)
     * before a sequence is checked.
     */
    private final StringBuilder events = new StringBuilder();

    private ADrawView canvas() {
        ADrawView view = new ADrawView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // An exact 1000x1000 measure and layout gives the view real bounds. Added items sit around
        // (500, 500), and a tap at (5, 5) misses them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        // Only the selection and edit callbacks record a token; the rest are left empty.
        view.setOnStickerListener(new EditorTouchListener() {
            public void onStickerReleased(Sticker s) { }
            public void onStickerSelected(Sticker s) { events.append("sticker;"); }
            public void onTextTouched(TextSticker t) { }
            public void onTextEditRequested(TextSticker t) { events.append("edit;"); }
            public void onSelectionCleared() { events.append("cleared;"); }
            public void onWatermarkTouched(float x, float y) { }
            public void onRotationChanged(float angle) { }
            public void onZoomChanged(double zoom) { }
            public void onTextSelected(TextSticker t) { events.append("text;"); }
            public void onGestureUpdate(float angle, float zoom) { }
        });
        return view;
    }

    /**
     * Sends a down and then an up at the same point, 10 ms apart, straight into onTouchEvent, with
     * no movement between them.
     */
    private static void tap(ADrawView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Sticker image(ADrawView view, File folder, String name) throws Exception {
        // The 100x50 bitmap is saved as name in folder and also given to the sticker. A loaded
        // template finds the image by that name in the folder passed to loadTemplate.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Sticker(view, view.getContext(), name, bitmap);
    }

    @Test
    public void itemJsonRoundTripScalesPositionsAndKeepsOrder() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        ADrawView view = canvas();
        view.addSticker(image(view, folder, "logo.png"));
        // Applies to the selected item, which is the logo just added. The loaded logo must keep
        // #FF0000 and position 4.
        view.setColor("#FF0000", 4);
        // addText selects the new text, so the stroke, rotation and lock below apply to it and not
        // to the logo.
        view.addText("Hello", 1000, fonts);
        view.setTextStrokeWidth(8);
        // A single rotateBy step. The loaded angle of 1 shows it turns by one degree, which
        // scaling leaves unchanged.
        view.rotateBy(true);
        view.getHandlingBean().setLocked(true);
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));

        ArrayList kept = new ArrayList();
        // saveStickers fills kept with the image file names the JSON refers to. The text item adds
        // none.
        String json = view.saveStickers(kept);
        assertEquals("[logo.png]", kept.toString());

        ADrawView loaded = canvas();
        // Loading at 0.5 halves positions, matrix scale, text size and stroke width, while keeping
        // angle and lock.
        loaded.loadTemplate(json, folder.getAbsolutePath(), 0.5f, loaded.getContext(), fonts);
        ArrayList<AbstractSticker> items = loaded.getStickerList();
        assertEquals(2, items.size());
        // The order survives the round trip: the logo, added first, stays at index 0 below the
        // text.
        Sticker logo = (Sticker) items.get(0);
        TextSticker text = (TextSticker) items.get(1);
        assertEquals("#FF0000", logo.getTextColor());
        assertEquals(4, logo.getColorPosition());
        float[] before = new float[9], after = new float[9];
        ((Sticker) view.getStickerList().get(0)).getMatrix().getValues(before);
        logo.getMatrix().getValues(after);
        // Translation and scale of the image matrix come back halved, for example a translate of
        // 450 returns as 225.
        assertEquals(before[Matrix.MTRANS_X] / 2, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MSCALE_X] / 2, after[Matrix.MSCALE_X], 0.001f);
        assertEquals("Hello", text.getText());
        // Worked numbers: size 100 halves to 50, stroke 8 to 4, and centre x 500 to 250.
        assertEquals(50f, text.getTextSize(), 0.01f);
        assertEquals(4f, text.getStrokeWidth(), 0.01f);
        assertEquals(1f, text.getAngle(), 0.01f);
        assertEquals(250f, text.getCenterX(), 0.01f);
        assertTrue(text.isLocked());
    }

    @Test
    public void touchSelectsTopmostUnlockedItemAndRemovalAndReorderFollowTheList() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        ADrawView view = canvas();
        Sticker bottom = image(view, folder, "a.png");
        Sticker top = image(view, folder, "b.png");
        view.addSticker(bottom);
        view.addSticker(top);
        // Adding selects an item, so the selection is cleared and events reset to start from
        // nothing.
        view.clearSelection();
        events.setLength(0);

        // Both stickers sit at the centre. The later one is drawn on top and wins the tap.
        tap(view, 500, 500);
        assertSame(top, view.getHandlingBean());
        // Tapping empty canvas clears the selection, which gives exactly sticker; then cleared;.
        tap(view, 5, 5);
        assertNull(view.getHandlingBean());
        assertEquals("sticker;cleared;", events.toString());

        // A locked item is skipped by hit testing, so the tap falls through to the item below.
        top.setLocked(true);
        tap(view, 500, 500);
        assertSame(bottom, view.getHandlingBean());

        // the layer list moves items in the canvas' own list: "bottom" is now drawn last
        top.setLocked(false);
        // Moving index 0 to 1 swaps the two entries, so top is at index 0 and bottom at index 1.
        // No call is made on the view.
        new StickerAdapter(null, 100, 100, view.getStickerList()).onItemMove(0, 1);
        // Clearing first makes the next tap a fresh selection rather than a touch on the already
        // selected item.
        tap(view, 5, 5);
        tap(view, 500, 500);
        assertSame(bottom, view.getHandlingBean());

        // Removes the selected item, bottom, which leaves top as the only item at index 0.
        view.removeHandling();
        assertEquals(1, view.getStickerList().size());
        assertSame(top, view.getStickerList().get(0));
        assertNull(view.getHandlingBean());
        // Removal must not select another item, so the last event is not sticker;.
        assertFalse(events.toString().endsWith("sticker;"));
    }
}
