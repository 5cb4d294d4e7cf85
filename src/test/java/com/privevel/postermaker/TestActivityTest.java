package com.privevel.postermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.evrolix.mystickers.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import common.StickerType;
import layout.binding.DrawToolbarBinding;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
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

        binding.redoButton.performClick();
        assertTrue(binding.drawView.cropEnabled);
        binding.colorRow.getChildAt(2).performClick();
        TestActivity.onSliderChanged(activity, binding.sizeSlider, 30f, true);
        binding.redoButton.performClick();
        assertFalse(binding.drawView.cropEnabled);
    }
}
