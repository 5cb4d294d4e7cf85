/*
 * Robolectric tests of CameraActivity. Camera and image permissions are granted before it starts,
 * and each test waits until the capture button is enabled, taken as the sign the camera is ready.
 * One test takes a photo and checks the returned file's name and its 480x640 size. The other flips
 * to the front lens and checks that a new preview view replaced the old one with the progress card
 * hidden.
 */
package com.privevel.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private CameraActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both the newer image permission and the older storage permission covers
        // whichever one the activity asks for on the SDK level in use.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class))
                .setup().get();
        // Capture is not possible until the button enables, so this wait gates every test.
        waitFor(() -> activity.findViewById(R.id.captureButton).isEnabled());
        return activity;
    }

    /**
     * Up to 250 rounds of a 20 ms real sleep followed by a main looper idle, about 5 s in all,
     * then a final assert. idle() runs only tasks that are already due and does not move the
     * clock.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void takePhotoReturnsTheSavedImage() {
        CameraActivity activity = start();
        activity.findViewById(R.id.captureButton).performClick();
        // Capture completes asynchronously, and finishing marks the moment the result has been
        // set.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path comes back as a string extra named image, not as a URI.
        File image = new File(shadowOf(activity).getResultIntent().getStringExtra("image"));
        assertTrue(image.getName().startsWith("Camera_") && image.getName().endsWith(".jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), size);
        // Decoding with inJustDecodeBounds reads only the size, here 480 wide by 640 high.
        assertEquals(480, size.outWidth);
        assertEquals(640, size.outHeight);
    }

    @Test
    public void flipSwitchesToTheFrontLensAndRebinds() throws Exception {
        CameraActivity activity = start();
        ViewGroup container = activity.findViewById(R.id.container);
        // Kept to prove the flip replaces the preview view instead of reusing it.
        View firstPreview = container.getChildAt(0);

        activity.findViewById(R.id.captureFlipButton).performClick();
        waitFor(() -> activity.findViewById(R.id.captureButton).isEnabled());

        // lensFacing is private, so it is read through reflection.
        Field lens = CameraActivity.class.getDeclaredField("lensFacing");
        lens.setAccessible(true);
        assertEquals(CameraSelector.LENS_FACING_FRONT, lens.getInt(activity));
        assertTrue(container.getChildAt(0) instanceof PreviewView);
        assertNotSame(firstPreview, container.getChildAt(0));
        // The progress card is hidden again once rebinding has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progressCard).getVisibility());
    }
}
