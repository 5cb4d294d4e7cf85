/*
 * Checks UCropActivity2 end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels. Each test writes a 400x200 PNG that is red on the left and blue on the right, lets
 * ImageFileUtils.startCrop build the crop intent from a bare activity, starts the crop screen with
 * that intent and waits for loading to end. cropAndRead then taps the crop menu item, waits for
 * the screen to finish and decodes the PNG named in its result. The tests cover the square preset,
 * the rotate button, a caller's ratio list, a drag on the scale wheel, and a start with no input,
 * which ends with result code 96.
 */
package com.yalantis.ucrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.common.ImageFileUtils;
import com.yalantis.ucrop.model.AspectRatio;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UCropActivity2Test {

    /**
     * Up to 250 polls of 20 ms real sleep, about 5 s; idle() runs only tasks already due and does
     * not move the main clock.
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

    /** A 400x200 PNG, left half red, right half blue, opened the way the home screen opens the crop screen. */
    private UCropActivity2 openCrop() throws IOException {
        return openCrop(new Bundle());
    }

    /** As openCrop(), with the caller's own extras added to the crop intent. */
    private UCropActivity2 openCrop(Bundle extras) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The left 200 columns are red over a blue fill, so any centred crop splits at the image's
        // middle column x = 200.
        new Canvas(source).drawRect(0, 0, 200, 200, red);
        File input = new File(app.getCacheDir(), "input.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            // PNG is lossless, so the exact Color.RED and Color.BLUE comparisons hold after the
            // round trip.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The launcher's callback ignores the result; the test reads the intent that the launch
        // records instead.
        ActivityResultLauncher<Intent> launcher = home.getActivityResultRegistry()
                .register("crop", new ActivityResultContracts.StartActivityForResult(), result -> { });
        ImageFileUtils.startCrop(home, launcher, input.getPath(), Uri.fromFile(input), false, app.getCacheDir().getPath(), true);
        // putExtras merges the caller's extras over the ones startCrop set, so a key in both takes
        // the caller's value.
        Intent intent = shadowOf(home).getNextStartedActivity().putExtras(extras);
        UCropActivity2 crop = Robolectric.buildActivity(UCropActivity2.class, intent).setup().get();
        // A hidden progress frame means the image has loaded; touches and clicks before that would
        // hit an empty view.
        waitFor(() -> crop.findViewById(R.id.progress_frame).getVisibility() == View.GONE);
        return crop;
    }

    private Bitmap cropAndRead(UCropActivity2 crop) throws IOException {
        shadowOf(crop).clickMenuItem(R.id.action_menu_crop);
        // The screen finishes only after writing the cropped file, which waitFor polls for.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri output = shadowOf(crop).getResultIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // The ending checks for PNG output, which keeps the decoded colours exact.
        assertTrue(output.getPath().endsWith(".png"));
        try (FileInputStream in = new FileInputStream(output.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void squarePresetCropsTheCentreOfTheImage() throws IOException {
        UCropActivity2 crop = openCrop();
        ViewGroup ratios = crop.findViewById(R.id.recycler_view_scroll_ratio);
        for (int i = 0; i < ratios.getChildCount(); i++) {
            TextView button = ratios.getChildAt(i).findViewById(R.id.text_view);
            // Ratio rows are matched by their label, not their position, so a reordered list still
            // finds 1:1.
            if (button.getText().toString().equals("1:1")) button.performClick();
        }
        Bitmap result = cropAndRead(crop);
        // 1:1 on 400x200 gives the centred 200x200 square from x = 100 to 300: result column 50 is
        // source column 150 (red), and column 150 is source column 250 (blue).
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        assertEquals(Color.RED, result.getPixel(50, 100));
        assertEquals(Color.BLUE, result.getPixel(150, 100));
    }

    @Test
    public void rotateByAngleTurnsTheImageClockwise() throws IOException {
        UCropActivity2 crop = openCrop();
        crop.findViewById(R.id.wrapper_rotate_by_angle).performClick();
        Bitmap result = cropAndRead(crop);
        // the free crop keeps the 2:1 frame; the turned image is scaled up to cover it
        assertEquals(200, result.getWidth());
        // Turned clockwise, the image is 200x400 with red on top. The centred 200x100 frame covers
        // source rows 150 to 250, so result row 20 is row 170 (red) and row 80 is row 230 (blue).
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(100, 20));
        assertEquals(Color.BLUE, result.getPixel(100, 80));
    }

    @Test
    public void callersRatioListWithFreeDefaultKeepsTheImageFrame() throws IOException {
        ArrayList<AspectRatio> ratios = new ArrayList<>();
        // FREE is 0:0 and listed first, so it is the starting ratio and the frame keeps the
        // image's own 2:1.
        ratios.add(new AspectRatio("FREE", 0f, 0f));
        ratios.add(new AspectRatio("1:1", 1f, 1f));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions", ratios);
        UCropActivity2 crop = openCrop(extras);
        crop.findViewById(R.id.wrapper_rotate_by_angle).performClick();
        Bitmap result = cropAndRead(crop);
        assertEquals(200, result.getWidth());
        // Same 200x100 as with no caller list: the rotated image still fills a 2:1 frame.
        assertEquals(100, result.getHeight());
    }

    @Test
    public void scaleWheelZoomsIn() throws IOException {
        UCropActivity2 crop = openCrop();
        View wheel = crop.findViewById(R.id.horizontal_progress_scale);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        // A leftward drag of 200 px, from x = 300 to x = 100, zooms in.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
        Bitmap result = cropAndRead(crop);
        // a 200 px drag adds 200 * (10 - 1) / 15000 = 0.12 to the scale: 400 / 1.12
        assertEquals(357, result.getWidth(), 1);
        // 400 / 1.12 ≈ 357 and 200 / 1.12 ≈ 179, each within 1 px for rounding.
        assertEquals(179, result.getHeight(), 1);
    }

    @Test
    public void missingInputEndsWithErrorCode96() {
        UCropActivity2 crop = Robolectric.buildActivity(UCropActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), UCropActivity2.class)).setup().get();
        // The intent carries no input, so the screen has already finished when setup() returns,
        // with no waiting needed.
        assertTrue(crop.isFinishing());
        assertEquals(96, shadowOf(crop).getResultCode());
        assertTrue(shadowOf(crop).getResultIntent().getSerializableExtra("com.yalantis.ucrop.Error") instanceof NullPointerException);
    }
}
