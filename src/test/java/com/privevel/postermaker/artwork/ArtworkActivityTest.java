/*
 * Runs ArtworkActivity against the local pack server from Packs. Before each test the image loader
 * is seeded and the download service bound; afterwards the server is stopped and the service
 * unbound. Tests open the activity at a category position and lay out its RecyclerView by hand so
 * rows exist, then click rows or the download button. The results are read from toasts, the
 * artwork state held by the image loader, files under the artwork directory, and the result intent
 * the activity sets.
 */
package com.privevel.postermaker.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.style.extensions.FileUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import artwork.ArtworkBean;
import callbacks.UnzipCallback;
import localserver.LocalServer;
import testsupport.Packs;
import zip.ZipUtils;

/** ArtworkActivity as the editor starts it (extra "selected_artwork_position"), against the local pack server. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkActivityTest {
    /**
     * Positions in the image loader's artwork list, used both as the intent extra and as the index
     * for state().
     */
    private static final int BASIC_SHAPE = 1, ANIMAL_VECTOR = 12, BUSINESS_ICON = 31;
    private LocalServer server;
    private ApplicationClass app;

    @Before
    public void setUp() throws Exception {
        server = Packs.startServer();
        app = (ApplicationClass) RuntimeEnvironment.getApplication();
        // The catalogue is seeded before any activity opens, because state() and the category
        // positions index into getArtworks.
        app.getImageLoader().seedIfNeeded(app);
        Packs.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        Packs.unbindDownloadService();
    }

    private ArtworkActivity open(int position) {
        // -1 opens the category list; a valid position opens that category's images directly.
        return Robolectric.buildActivity(ArtworkActivity.class, new Intent(app, ArtworkActivity.class).putExtra("selected_artwork_position", position)).setup().get();
    }

    private String state(int position) {
        return ((ArtworkBean) app.getImageLoader().getArtworks().get(position)).getState();
    }

    private RecyclerView list(ArtworkActivity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Measuring and laying out into a fixed 1000 by 2000 box binds the rows that fit.
        // findViewHolderForAdapterPosition then finds them, but rows outside the box give null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private void download(ArtworkActivity a) throws InterruptedException {
        a.findViewById(R.id.button).performClick();
        // Waits for the progress layout to stop being visible, which happens both on success and
        // on failure.
        Packs.waitFor(() -> a.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void listsTheCategories() {
        ArtworkActivity a = open(-1);
        RecyclerView list = list(a);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        // 38 categories are expected. Clicking one swaps the same RecyclerView's adapter to that
        // category's 46 images, and the download button shows for the not-yet-downloaded free
        // pack.
        assertEquals(38, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(BASIC_SHAPE).itemView.performClick();
        assertTrue(list.getAdapter() instanceof ImageAdapter);
        assertEquals(46, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void downloadsAFreePack() throws Exception {
        ArtworkActivity a = open(BASIC_SHAPE);
        download(a);
        assertEquals("Basic Shape is ready.", ShadowToast.getTextOfLatestToast());
        assertEquals("Downloaded", state(BASIC_SHAPE));
        // The unpacked image must be present and the downloaded zip gone.
        assertTrue(new File(FileUtils2.getArtworkDir(app), "basic_shape/basic_shape_46.png").exists());
        assertFalse(new File(FileUtils2.getArtworkDir(app), "basic_shape.zip").exists());
        assertEquals(46, list(a).getAdapter().getItemCount());
        // A downloaded pack hides its download button.
        assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void aPaidPackOpensTheUpgradeScreenAndStaysLocked() {
        ArtworkActivity a = open(ANIMAL_VECTOR);
        // A paid pack shows no download button. Tapping an image must start UpgradeToProActivity
        // for the all-items SKU and leave the state as Paid.
        assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent upgrade = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeToProActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("sku_purchase_all", upgrade.getStringExtra("item_sku"));
        assertEquals("Paid", state(ANIMAL_VECTOR));
    }

    @Test
    public void picksADownloadedImage() {
        // Sets up a downloaded pack without the server by unzipping the served file with
        // R.string.files1 as the password. The callback ignores the outcome.
        ZipUtils.unzip(new File("stubs/server-data/artwork/basic_shape.zip").getAbsolutePath(), FileUtils2.getArtworkDir(app),
                app.getString(R.string.files1), new UnzipCallback() {
                    public void onStart() {}
                    public void onSuccess() {}
                    public void onFailure() {}
                });
        // The status key is "sku_" followed by the pack's folder name.
        app.getImageLoader().updateArtworkStatus("sku_basic_shape", "Downloaded");
        ArtworkActivity a = open(BASIC_SHAPE);
        // Row 0 maps to the file ending in _01, so image file numbers start at 1.
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(BASIC_SHAPE, result.getIntExtra("selected_artwork_position", -1));
        assertEquals(new File(FileUtils2.getArtworkDir(app), "basic_shape/basic_shape_01.png").getPath(), result.getStringExtra("image_path"));
    }

    @Test
    public void aDownloadedPackWithACapitalIOpensInTurkish() throws Exception {
        // A fake pack: one thumbnail with the th_ prefix and one image, one byte each. Only their
        // paths are used.
        File dir = new File(FileUtils2.getArtworkDir(app), "business_icon");
        dir.mkdirs();
        Files.write(new File(dir, "th_business_icon_01.png").toPath(), new byte[1]);
        Files.write(new File(dir, "business_icon_01.png").toPath(), new byte[1]);
        app.getImageLoader().updateArtworkStatus("sku_business_icon", "Downloaded");
        // Under a Turkish default locale, lower-casing "I" gives a dotless i. The test expects the
        // returned path to still use the folder business_icon.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ArtworkActivity a = open(BUSINESS_ICON);
            list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(new File(dir, "business_icon_01.png").getPath(), shadowOf(a).getResultIntent().getStringExtra("image_path"));
        } finally {
            // Restored in finally, so later tests run under the original locale even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFailedDownloadLeavesThePackToDownload() throws Exception {
        // With no server the download fails. The pack must keep its Free state and its download
        // button.
        server.stop();
        ArtworkActivity a = open(BASIC_SHAPE);
        download(a);
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Free", state(BASIC_SHAPE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void aPackThatFailsToUnzipStaysToDownload() throws Exception {
        server.stop();
        // A pack zipped with another password (the sticker packs').
        server = Packs.startServerServing("artwork/basic_shape.zip", new File("stubs/server-data/stickers/go_green.zip"));
        ArtworkActivity a = open(BASIC_SHAPE);
        download(a);
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Free", state(BASIC_SHAPE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button).getVisibility());
    }
}
