/*
 * Drives TestActivity's crop bench through its DrawToolbarBinding. placed() feeds a generated PNG
 * through the picker that undoButton starts and waits for the sticker. After that, redoButton
 * toggles crop mode, colorRow child 2 picks 16:9, sizeSlider sets the angle, and drag() sends raw
 * touches to drawView. Each check draws drawView into an offscreen bitmap and expects black frame
 * lines at points worked out from the sticker's bounds on screen. Native graphics mode is needed
 * so the drawing produces real pixels.
 */
package com.privevel.postermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.evrolix.mystickers.Sticker;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import common.StickerType;
import layout.binding.DrawToolbarBinding;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoBecomesALogoStickerThatTheCropBenchDrives() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        DrawToolbarBinding binding = TestActivity.bindingOf(activity);
        Sticker logo = placed(activity, 60, 40);
        assertEquals(1, binding.drawView.getStickerList().size());
        assertEquals(StickerType.LOGO, logo.getType());
        assertEquals(60, logo.getWidth());
        // The sticker's box on screen, the reference for every frame edge the tests expect.
        RectF sticker = onScreen(logo);

        binding.redoButton.performClick();
        assertTrue(binding.drawView.cropEnabled);
        // the frame opens on the sticker's bounds, unrotated
        Bitmap screen = drawn(binding);
        // The middle of the top edge and the middle of the left edge of the sticker box must both
        // lie on the frame line.
        assertEquals(Color.BLACK, pixel(screen, sticker.centerX(), sticker.top));
        assertEquals(Color.BLACK, pixel(screen, sticker.left, sticker.centerY()));
        binding.colorRow.getChildAt(2).performClick(); // 16:9
        // A tap a quarter of the way along the track is expected to give 90 degrees, within half a
        // degree. The other tests rely on the same tap to mean a quarter turn.
        assertEquals(90f, turn(binding), 0.5f);
        // the 16:9 frame is as wide as the sticker, centred on it, and turned upright by 90 degrees
        float cx = sticker.centerX(), cy = sticker.centerY(), halfLong = sticker.width() / 2, halfShort = sticker.width() * 9 / 32;
        screen = drawn(binding);
        // For a sticker W wide, the 16:9 frame is W by W*9/16. Turned 90 degrees, its long side is
        // vertical: the edges sit at cy ± W/2 and cx ± W*9/32. For W = 64 that is ±32 and ±18.
        assertEquals(Color.BLACK, pixel(screen, cx, cy - halfLong));
        assertEquals(Color.BLACK, pixel(screen, cx, cy + halfLong));
        assertEquals(Color.BLACK, pixel(screen, cx - halfShort, cy));
        assertEquals(Color.BLACK, pixel(screen, cx + halfShort, cy));
        // A second click on the same button leaves crop mode.
        binding.redoButton.performClick();
        assertFalse(binding.drawView.cropEnabled);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void edgeDragAfterARatioKeepsTheRatio() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        DrawToolbarBinding binding = TestActivity.bindingOf(activity);
        RectF sticker = onScreen(placed(activity, 60, 60));
        binding.redoButton.performClick();
        binding.colorRow.getChildAt(2).performClick(); // 16:9
        // Without a turn the 16:9 frame lies flat: its top edge is at cy - W*9/32, and the drag
        // starts at the middle of that edge.
        float cx = sticker.centerX(), top = sticker.centerY() - sticker.width() * 9 / 32, halfWidth = sticker.width() / 2;
        drag(binding, cx, top, cx, top - 18);
        // 18 taller, so 32 wider: each side moves out by 16
        Bitmap screen = drawn(binding);
        // The samples are taken at the old top y. That y lies between the raised top (top - 18)
        // and the unchanged bottom, so it falls on the left and right edge lines.
        assertEquals(Color.BLACK, pixel(screen, cx - halfWidth - 16, top));
        assertEquals(Color.BLACK, pixel(screen, cx + halfWidth + 16, top));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTurnedFrameMovedByItsCentreStaysWhereItWasDropped() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        DrawToolbarBinding binding = TestActivity.bindingOf(activity);
        RectF sticker = onScreen(placed(activity, 60, 60));
        binding.redoButton.performClick();
        // Turns the frame to the quarter-track angle (90 degrees, per the first test) before
        // moving it, so the move is made on a rotated frame.
        turn(binding);
        float cx = sticker.centerX(), cy = sticker.centerY();
        // Grabbing the frame at its centre moves it as a whole, 30 px to the right.
        drag(binding, cx, cy, cx + 30, cy);
        binding.colorRow.getChildAt(2).performClick(); // 16:9, fitted where the frame was dropped
        float halfLong = sticker.width() / 2, halfShort = sticker.width() * 9 / 32;
        Bitmap screen = drawn(binding);
        // Because the frame is turned, the long side stays vertical. The top and left edges are
        // found around cx + 30, the dropped centre, not around the sticker.
        assertEquals(Color.BLACK, pixel(screen, cx + 30, cy - halfLong));
        assertEquals(Color.BLACK, pixel(screen, cx + 30 - halfShort, cy));
    }

    /** Picks a w x h photo with the picker button and waits for its sticker. */
    private static Sticker placed(TestActivity activity, int w, int h) throws Exception {
        DrawToolbarBinding binding = TestActivity.bindingOf(activity);
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only the size of the blank bitmap matters. The first test expects the sticker to be
            // 60 wide, so the sticker takes its size from the photo.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // undoButton must start an ACTION_GET_CONTENT picker for result. It is answered with a
        // file URI, the way a real picker would answer.
        binding.undoButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Up to 250 rounds of a 20 ms sleep and a main-looper idle, about five seconds. If no
        // sticker arrives in that time, get(0) throws.
        for (int i = 0; i < 250 && binding.drawView.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (Sticker) binding.drawView.getStickerList().get(0);
    }

    private static RectF onScreen(Sticker sticker) {
        // getBounds is in the sticker's own coordinates. mapRect through the sticker's matrix
        // gives the axis-aligned box on screen.
        RectF bounds = sticker.getBounds();
        sticker.getMatrix().mapRect(bounds);
        return bounds;
    }

    /** Taps the angle slider a quarter along its track and returns the angle set. */
    private static float turn(DrawToolbarBinding binding) {
        Slider slider = binding.sizeSlider;
        // The x position is in the slider's own coordinates: the track starts after the side
        // padding, so a quarter of its width from there is a quarter of the range.
        float x = slider.getTrackSidePadding() + slider.getTrackWidth() / 4f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP at the same point make a tap, with no drag in between.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
        }
        return slider.getValue();
    }

    private static void drag(DrawToolbarBinding binding, float x0, float y0, float x1, float y1) {
        // All three events share downTime 0 and have rising event times, so they form one gesture.
        // The single MOVE jumps straight to the end point.
        binding.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        binding.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        binding.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Bitmap drawn(DrawToolbarBinding binding) {
        // drawView must already be laid out with a non-zero size, or createBitmap throws.
        Bitmap screen = Bitmap.createBitmap(binding.drawView.getWidth(), binding.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        binding.drawView.draw(new Canvas(screen));
        return screen;
    }

    private static int pixel(Bitmap screen, float x, float y) {
        return screen.getPixel(Math.round(x), Math.round(y));
    }
}
