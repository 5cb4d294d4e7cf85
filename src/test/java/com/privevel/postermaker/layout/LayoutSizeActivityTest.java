/*
 * Drives the blank-layout screen under Robolectric with native graphics, so the exported PNG is
 * really drawn and its pixels can be read back. start() builds and sets up the activity, then
 * waits for the size label to leave its "100 x 100" text, so every test begins after the first
 * size has been applied. The tests click rows in the size and colour lists, rotate, and round-trip
 * through the custom-size screen. png() then reads the file named by the result's "image_path"
 * extra and decodes it.
 */
package com.privevel.postermaker.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.views.ColorPickerViewHorizontal;

import com.privevel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutSizeActivityTest {
    /**
     * Polls up to 300 times. Each pass sleeps 20 ms of real time for background work and advances
     * the paused main looper 100 ms so posted callbacks run. The worst case is about 6 s real and
     * 30 s of looper time, after which the final assert fails if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity start() throws InterruptedException {
        ActivityController<LayoutSizeActivity> c = Robolectric.buildActivity(LayoutSizeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LayoutSizeActivity.class)).setup();
        Activity a = c.get();
        TextView size = a.findViewById(R.id.size_btn);
        // The label reads "100 x 100" before any size is applied. Waiting for it to change means
        // the default size is on screen, 1080 x 1080 as pickingASizeAppliesIt shows.
        waitFor(() -> !size.getText().toString().equals("100 x 100"));
        return a;
    }

    private static Bitmap png(Intent result) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(result.getStringExtra("image_path")));
        // decodeByteArray returns null for bytes it cannot decode, so a failed export surfaces as
        // a NullPointerException on the caller's getWidth rather than as an assertion.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String size(Activity a) {
        return ((TextView) a.findViewById(R.id.size_btn)).getText().toString();
    }

    @Test
    public void pickingASizeAppliesIt() throws Exception {
        Activity a = start();
        assertEquals("1080 x 1080", size(a));
        RecyclerView list = a.findViewById(R.id.size_list);
        // Row 1 of the size list is the 1080 x 1920 entry titled "Story". The label changes only
        // after the looper runs, hence the waitFor that follows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> size(a).equals("1080 x 1920"));
        assertEquals("Story", ((TextView) a.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void rotateSwapsWidthAndHeight() throws Exception {
        Activity a = start();
        RecyclerView list = a.findViewById(R.id.size_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> size(a).equals("1080 x 1920"));
        a.findViewById(R.id.btn_rotate).performClick();
        // Rotate swaps width and height synchronously with no wait, and a second press restores
        // the original order.
        assertEquals("1920 x 1080", size(a));
        a.findViewById(R.id.btn_rotate).performClick();
        assertEquals("1080 x 1920", size(a));
    }

    @Test
    public void paletteAndPickerSetTheBackground() throws Exception {
        Activity a = start();
        View colour = a.findViewById(R.id.color_parent);
        RecyclerView palette = a.findViewById(R.id.color_list);
        // Palette position 3 applies a fixed colour straight to the preview. Position 0 opens the
        // picker sheet instead of setting a colour.
        palette.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) colour.getBackground()).getColor());

        palette.findViewHolderForAdapterPosition(0).itemView.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ColorPickerViewHorizontal picker = sheet.findViewById(R.id.colorPicker);
        // setColorAndNotify passes the colour through the picker's listener, so the preview
        // changes while the sheet is still open.
        picker.setColorAndNotify(Color.BLUE, true);
        assertEquals(Color.BLUE, ((ColorDrawable) colour.getBackground()).getColor());
        sheet.findViewById(R.id.btnClose).performClick();
        // Idling lets the dismissal finish before the sheet is opened again. The reopened picker
        // must start from the last colour chosen, blue.
        shadowOf(Looper.getMainLooper()).idle();
        palette.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.BLUE, ((ColorPickerViewHorizontal) ShadowDialog.getLatestDialog().findViewById(R.id.colorPicker)).getColor());
    }

    @Test
    public void customSizeComesBackAndIsExported() throws Exception {
        Activity a = start();
        a.findViewById(R.id.size_btn).performClick();
        // Tapping the size label starts the custom-size screen for result with request code 33 and
        // passes the current height as a string extra.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(33, sent.requestCode);
        assertEquals("1080", sent.intent.getStringExtra("height"));

        // The second screen is built from the very intent the first one sent, so its inputs start
        // at the current 1080 x 1080. Only the width is changed to 640, so the export must be 640
        // x 1080.
        Activity select = Robolectric.buildActivity(LayoutSelectSizeActivity.class, sent.intent).setup().get();
        TextView width = select.findViewById(R.id.widthInput);
        width.setText("640");
        select.findViewById(R.id.confirmButton).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Delivering RESULT_OK with the custom size makes the layout screen export and finish by
        // itself, with no tap on done.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
        waitFor(a::isFinishing);
        Bitmap png = png(shadowOf(a).getResultIntent());
        assertEquals(640, png.getWidth());
        assertEquals(1080, png.getHeight());
    }

    @Test
    public void createReturnsAPngOfTheSizeAndColour() throws Exception {
        Activity a = start();
        ((RecyclerView) a.findViewById(R.id.color_list)).findViewHolderForAdapterPosition(3).itemView.performClick();
        a.findViewById(R.id.done_layout).performClick();
        waitFor(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Instagram Post", result.getStringExtra("screen_title"));
        Bitmap png = png(result);
        assertEquals(1080, png.getWidth());
        assertEquals(1080, png.getHeight());
        // Sampling (500, 500), near the centre of the 1080 square, checks that the page is filled
        // with the palette colour chosen above.
        assertEquals(Color.parseColor("#F44336"), png.getPixel(500, 500));
    }

    @Test
    public void createThatCannotWriteTheImageIsCancelled() throws Exception {
        Activity a = start();
        File cache = FileUtils2.getCacheDir(a);
        // Replacing the cache directory with a plain file of the same name makes writing the PNG
        // fail. The screen must still finish, with RESULT_CANCELED and no image.
        cache.delete();
        cache.createNewFile();
        a.findViewById(R.id.done_layout).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void bannerLeavesTheControlsOnScreen() throws Exception {
        Activity a = start();
        // With the banner shown, the colour preview must keep a positive height and the size label
        // must sit below the top. The colour list must also end above the ad container, so no
        // control is covered.
        assertTrue(a.findViewById(R.id.color_parent).getHeight() > 0);
        assertTrue(a.findViewById(R.id.size_btn).getTop() > 0);
        assertTrue(a.findViewById(R.id.color_list).getBottom() <= a.findViewById(R.id.ad_container).getTop());
    }

    @Test
    public void noBannerForAnAdFreeUser() throws Exception {
        // Granted before start so the screen reads it on creation. The container keeps its one
        // child but is INVISIBLE rather than GONE, so it still takes its space in the layout.
        PurchaseStore.grantAdFreeAndShare(RuntimeEnvironment.getApplication());
        Activity a = start();
        FrameLayout ads = a.findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        assertEquals(View.INVISIBLE, ads.getVisibility());
    }
}
