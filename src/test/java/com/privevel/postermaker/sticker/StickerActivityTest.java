/*
 * Opens StickerActivity at a pack position, or at -1 for the pack list, against a local pack
 * server and a bound download service. setUp creates both, and tearDown releases them and clears
 * the ad test fill. Pack state is read back from the shared image loader, whose sticker list uses
 * the same positions, so status(9) and open(9) concern the same pack. download() clicks the button
 * and waits for the progress overlay to leave, which it does whether the download succeeds or
 * fails.
 */
package com.privevel.postermaker.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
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

import localserver.LocalServer;
import testsupport.Packs;
import zip.ZipUtils;

/** StickerActivity as the editor starts it (extra "templatePosition"), against the local pack server. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * Reassigned in aWrongZipPasswordFailsTheDownload, so tearDown stops whichever server is
     * current.
     */
    private LocalServer server;
    private ApplicationClass app;

    @Before
    public void setUp() throws Exception {
        server = Packs.startServer();
        app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.getImageLoader().seedIfNeeded(app);
        Packs.bindDownloadService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        Packs.unbindDownloadService();
        // Cleared so a reward fill set by one test does not carry into the next.
        MobileAds.setTestFill(false, 0);
    }

    private StickerActivity open(int position) {
        return Robolectric.buildActivity(StickerActivity.class, new Intent(app, StickerActivity.class).putExtra("templatePosition", position)).setup().get();
    }

    private String status(int position) {
        return ((StickerBean) app.getImageLoader().getStickers().get(position)).getStatus();
    }

    private void download(StickerActivity a) throws InterruptedException {
        a.findViewById(R.id.downloadButton).performClick();
        // The wait ends when the progress container stops being VISIBLE, not on a particular
        // outcome. Callers check the toast, status and button to tell success from failure.
        Packs.waitFor(() -> a.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
    }

    @Test
    public void listsThePacks() {
        StickerActivity a = open(-1);
        RecyclerView list = a.findViewById(R.id.recycler);
        assertTrue(list.getAdapter() instanceof StickerCategoryAdapter);
        // Position -1 shows the category adapter with all 12 packs, and the download button is
        // hidden.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void downloadsAFreePack() throws Exception {
        StickerActivity a = open(0);
        // Position 0 shows that pack's 20 stickers. After the download the last one,
        // go_green_20.png, must exist in the sticker directory.
        assertEquals(20, ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount());
        download(a);
        assertEquals("Go Green downloaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("Downloaded", status(0));
        assertTrue(new File(FileUtils2.getStickerDir(app), "go_green/go_green_20.png").exists());
        assertEquals(View.GONE, a.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void facebookPackUnlocksOnlyForARewardOfTen() throws Exception {
        StickerActivity a = open(9);
        View reward = a.findViewById(R.id.rewardButton);
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        // No ad fill is set, so the reward attempt closes its container without changing the
        // pack's status.
        Packs.waitFor(() -> a.findViewById(R.id.rewardContainer).getVisibility() == View.GONE);
        assertEquals("Facebook", status(9));

        // A reward of 5 still leaves the status unchanged; only the fill of 10 set below unlocks
        // the pack.
        MobileAds.setTestFill(true, 5);
        reward.performClick();
        Packs.waitFor(() -> a.findViewById(R.id.rewardContainer).getVisibility() == View.GONE);
        assertEquals("Facebook", status(9));

        MobileAds.setTestFill(true, 10);
        // A fresh screen is opened after setting a fill of 10. Once the pack is Purchased, the
        // reward button hides and the download button shows.
        StickerActivity b = open(9);
        b.findViewById(R.id.rewardButton).performClick();
        Packs.waitFor(() -> "Purchased".equals(status(9)));
        assertEquals("Purchased", status(9));
        assertEquals(View.GONE, b.findViewById(R.id.rewardButton).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void aRewardForAPackPickedFromTheListKeepsThatPackShown() throws Exception {
        MobileAds.setTestFill(true, 10);
        StickerActivity a = open(-1);
        RecyclerView list = a.findViewById(R.id.recycler);
        list.scrollToPosition(9);
        list.measure(0, 0);
        // Measuring and laying out with fixed bounds makes the RecyclerView bind its rows. Without
        // it findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        // The pack was picked from the list, not passed as an extra. The reward must still apply
        // to pack 9, and the screen stays on it, showing its download button.
        a.findViewById(R.id.rewardButton).performClick();
        Packs.waitFor(() -> "Purchased".equals(status(9)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void picksADownloadedSticker() throws Exception {
        // Unpacks the real pack locally with the sticker password string and marks it Downloaded,
        // so the screen treats it as ready without contacting the server.
        ZipUtils.unzip(new File("stubs/server-data/stickers/go_green.zip").getAbsolutePath(), FileUtils2.getStickerDir(app),
                app.getString(R.string.sticker), new callbacks.UnzipCallback() {
                    public void onStart() {}
                    public void onSuccess() {}
                    public void onFailure() {}
                });
        app.getImageLoader().updateStickerStatus("go_green", "Downloaded");
        StickerActivity a = open(0);
        RecyclerView list = a.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Tapping a downloaded sticker finishes with its position and file path. Files are
        // numbered from 01, so position 0 maps to go_green_01.png.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(0, result.getIntExtra("selected_sticker_position", -1));
        assertEquals(new File(FileUtils2.getStickerDir(app), "go_green/go_green_01.png").getPath(), result.getStringExtra("image_path"));
    }

    @Test
    public void aWrongZipPasswordFailsTheDownload() throws Exception {
        server.stop();
        // A pack zipped with another password (the artwork packs').
        server = Packs.startServerServing("stickers/go_green.zip", new File("stubs/server-data/artwork/basic_shape.zip"));
        StickerActivity a = open(0);
        download(a);
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadButton).getVisibility());
        // the pack is not marked downloaded, so it is offered again
        assertEquals(View.VISIBLE, open(0).findViewById(R.id.downloadButton).getVisibility());
    }
}
