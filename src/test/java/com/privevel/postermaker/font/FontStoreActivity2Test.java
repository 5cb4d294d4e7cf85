/*
 * Runs FontStoreActivity2 against the local pack server, with the image loader seeded and the
 * download service bound around each test. open() waits for the installed-fonts list to fill, and
 * list() lays out the RecyclerView so rows can be clicked. The tests cover reordering installed
 * fonts and saving the order, browsing store folders, installing fonts from the store or from
 * files the picker leaves behind, and returning a chosen font. Results are read from the bottom
 * sheet dialog's title, the image loader's font lists, the fonts directory and the result intent.
 */
package com.privevel.postermaker.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.privevel.fonts.DirectoryFontsActivity;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.font.beans.FontItem;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import adapters.FolderFontsAdapter;
import adapters.InstalledFontsAdapter;
import adapters.StoreFontsAdapter;
import localserver.LocalServer;
import testsupport.Packs;
import touch.ReorderCallback;

/** FontStoreActivity2 as the editor starts it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class FontStoreActivity2Test {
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
    }

    private FontStoreActivity2 open() throws InterruptedException {
        FontStoreActivity2 a = Robolectric.buildActivity(FontStoreActivity2.class, new Intent(app, FontStoreActivity2.class)).setup().get();
        // Setup alone may leave the list empty, so open() waits until the adapter has rows.
        Packs.waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.font_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.font_name)).getText().toString();
    }

    private static String sheetText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    private FontBean font(int position) {
        // Reads the app's stored font order directly, independent of any activity, so a saved
        // order can be checked after the activity finishes.
        return (FontBean) app.getImageLoader().getFonts(true).get(position);
    }

    @Test
    public void installedFontsReorderByDragAndAskToSave() throws Exception {
        FontStoreActivity2 a = open();
        RecyclerView list = list(a);
        // The installed tab is the default and shows one row per installed font.
        assertEquals(app.getImageLoader().getInstalledFontCount(), list.getAdapter().getItemCount());
        // What the ItemTouchHelper calls while a row is dragged one place down.
        new ReorderCallback((InstalledFontsAdapter) list.getAdapter()).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // After a reorder, back must not finish the activity. It must show a sheet that offers the
        // update button.
        a.exitOnBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void savedOrderComesBack() throws Exception {
        // The names are read before the move. Font names and display names differ, and the
        // reopened list shows display names.
        String first = font(0).getFontName(), second = font(1).getFontName(), secondShown = font(1).getDisplayName();
        FontStoreActivity2 a = open();
        ((InstalledFontsAdapter) list(a).getAdapter()).onItemMove(0, 1);
        a.exitOnBackPressed();
        // Confirming the update must save the order and finish with RESULT_OK and is_changed set
        // to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        Packs.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_changed", false));
        assertEquals(second, font(0).getFontName());
        assertEquals(first, font(1).getFontName());
        // A fresh activity must show the former second font first, so the order persisted beyond
        // the finished activity.
        assertEquals(secondShown, rowName(list(open()), 0));
    }

    @Test
    public void storeFoldersAndTheirFonts() throws Exception {
        FontStoreActivity2 a = open();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_fonts_store);
        RecyclerView list = list(a);
        assertTrue(list.getAdapter() instanceof StoreFontsAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.getAdapter() instanceof FolderFontsAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_navigation).getVisibility());
    }

    private FontStoreActivity2 openFolder() throws Exception {
        FontStoreActivity2 a = open();
        // Calls onFolderSelected directly, which stands in for tapping the first folder row.
        a.onFolderSelected(0);
        return a;
    }

    @Test
    public void storeFontsNeedTheFontsPurchase() throws Exception {
        FontStoreActivity2 a = openFolder();
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent upgrade = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeToProActivity.class.getName(), upgrade.getComponent().getClassName());
        // Without the fonts purchase, tapping a store font opens the upgrade screen, and the
        // progress layout is never shown.
        assertEquals(View.GONE, a.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void downloadsAndInstallsAStoreFont() throws Exception {
        // After PurchaseStore.markFontsRemoved, the same tap is expected to download the font
        // instead of asking for the upgrade.
        PurchaseStore.markFontsRemoved(app);
        FontStoreActivity2 a = openFolder();
        int before = app.getImageLoader().getInstalledFontCount();
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The sheet appearing is the signal that the install has finished.
        Packs.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(sheetText(), sheetText().startsWith("Installed Font:"));
        assertTrue(new File(FileUtils2.getFontsDir(app), "DejaVuSans-Bold.ttf").exists());
        assertEquals(before + 1, app.getImageLoader().getInstalledFontCount());
        // The first store item of folder 1 must now be marked as downloaded with 1.
        assertEquals(1, ((FontItem) app.getImageLoader().getFontStoreItems(1).get(0)).getIdDownloaded());
    }

    /** The picker's result: DirectoryFontsActivity copied the picked files into the folder it was given. */
    private FontStoreActivity2 installPicked(String... names) throws Exception {
        // The permission is granted up front so that btn_add leads to the picker intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FontStoreActivity2 a = open();
        a.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryFontsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets two folders: _font_cache_directory_ must be the fonts folder under the
        // app's cache dir, and _font_directory_ is where the picked files go.
        assertEquals(new File(FileUtils2.getCacheDir(app), "fonts").getPath(), picker.getStringExtra("_font_cache_directory_"));
        // The files hold the text "font" rather than real font data, so acceptance rests on the
        // file name.
        for (String name : names) Files.write(new File(picker.getStringExtra("_font_directory_"), name).toPath(), "font".getBytes());
        // The installed list in the result is empty, so the activity has to find the new files in
        // the folder itself.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("_extra_font_installed_", new ArrayList<>()));
        Packs.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return a;
    }

    @Test
    public void installsFontsFromAFile() throws Exception {
        FontStoreActivity2 a = installPicked("my-font_v2.ttf");
        assertTrue(sheetText().contains("my-font_v2"));
        assertTrue(new File(FileUtils2.getFontsDir(app), "my-font_v2.ttf").exists());
        // The new font is expected first, its name derived from the file: "my-font_v2.ttf" becomes
        // "My font v2", with the extension dropped, - and _ turned into spaces and the first
        // letter capitalised.
        assertEquals("My font v2", rowName(list(a), 0));
    }

    @Test
    public void filesThatAreNoFontsAreDropped() throws Exception {
        // A .txt file and a hidden file are both rejected, even though the hidden file has a .ttf
        // extension.
        installPicked("notes.txt", ".hidden.ttf");
        assertEquals(app.getString(R.string.not_available), sheetText());
        // The rejected files must be removed from the font cache folder rather than left behind.
        assertEquals(0, new File(FileUtils2.getFontCacheDir(app)).list().length);
    }

    @Test
    public void returnsTheChosenFont() throws Exception {
        FontBean first = font(0);
        FontStoreActivity2 a = open();
        // Tapping installed row 0 returns it. The name, position 0 and path "fonts/" are expected,
        // and is_custom must be set to false explicitly because the default read here is true.
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(first.getFontName(), result.getStringExtra("name"));
        assertEquals(0, result.getIntExtra("position", -1));
        assertEquals("fonts/", result.getStringExtra("path"));
        assertFalse(result.getBooleanExtra("is_custom", true));
    }
}
