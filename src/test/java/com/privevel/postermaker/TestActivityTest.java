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
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        binding.undoButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 250 && binding.drawView.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, binding.drawView.getStickerList().size());
        Sticker logo = (Sticker) binding.drawView.getStickerList().get(0);
        assertEquals(StickerType.LOGO, logo.getType());
        assertEquals(60, logo.getWidth());
        RectF sticker = logo.getBounds();
        logo.getMatrix().mapRect(sticker);

        binding.redoButton.performClick();
        assertTrue(binding.drawView.cropEnabled);
        // the frame opens on the sticker's bounds, unrotated
        Bitmap screen = drawn(binding);
        assertEquals(Color.BLACK, pixel(screen, sticker.centerX(), sticker.top));
        assertEquals(Color.BLACK, pixel(screen, sticker.left, sticker.centerY()));
        binding.colorRow.getChildAt(2).performClick(); // 16:9
        Slider slider = binding.sizeSlider;
        float x = slider.getTrackSidePadding() + slider.getTrackWidth() / 4f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
        }
        assertEquals(90f, slider.getValue(), 0.5f);
        // the 16:9 frame is as wide as the sticker, centred on it, and turned upright by 90 degrees
        float cx = sticker.centerX(), cy = sticker.centerY(), halfLong = sticker.width() / 2, halfShort = sticker.width() * 9 / 32;
        screen = drawn(binding);
        assertEquals(Color.BLACK, pixel(screen, cx, cy - halfLong));
        assertEquals(Color.BLACK, pixel(screen, cx, cy + halfLong));
        assertEquals(Color.BLACK, pixel(screen, cx - halfShort, cy));
        assertEquals(Color.BLACK, pixel(screen, cx + halfShort, cy));
        binding.redoButton.performClick();
        assertFalse(binding.drawView.cropEnabled);
    }

    private static Bitmap drawn(DrawToolbarBinding binding) {
        Bitmap screen = Bitmap.createBitmap(binding.drawView.getWidth(), binding.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        binding.drawView.draw(new Canvas(screen));
        return screen;
    }

    private static int pixel(Bitmap screen, float x, float y) {
        return screen.getPixel(Math.round(x), Math.round(y));
    }
}
