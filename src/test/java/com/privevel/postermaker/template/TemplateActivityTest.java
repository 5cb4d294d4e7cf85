/*
 * Drives the home screen against a local template server and a bound download service started for
 * each test. open() builds a new controller each time, while list(), count() and click() work on
 * the current screen. By default the server lists three templates, downloading one imports it into
 * the template directory and starts the editor, and the My designs source lists the imported
 * designs. serveFirstTemplateAs restarts the server on a temporary copy of the data with the first
 * template's zip replaced, to test bad downloads. The add-menu tests deliver picked pictures as
 * activity results through the shadow and follow them through the crop screen into the editor.
 */
package com.privevel.postermaker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.privevel.camera.CameraActivity;
import com.privevel.postermaker.MainActivity;
import com.privevel.postermaker.layout.LayoutSizeActivity;
import com.privevel.postermaker.unsplash.UnsplashActivity;
import com.yalantis.ucrop.UCropActivity2;
import com.privevel.postermaker.R;
import com.privevel.postermaker.Run;
import com.privevel.postermaker.settings.SettingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import template.TemplateBean;
import testsupport.Packs;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    private LocalServer server;
    /**
     * Kept so ratingDialogShowsEveryFourthStart can pause, stop and destroy each screen before
     * opening the next.
     */
    private ActivityController<TemplateActivity> controller;
    private TemplateActivity home;

    @Before
    public void start() throws Exception {
        server = Packs.startServer();
        Packs.bindDownloadService(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
        Packs.unbindDownloadService();
    }

    private void open() {
        controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        home = controller.get();
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recycler_view);
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        Run.until(() -> true);
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> true);
    }

    /** Downloads and imports the first server template; the editor opens on it. */
    private Intent importFirstTemplate() {
        // Row 0 is "Summer Sale". The list is measured and laid out so its view holder exists, and
        // the click downloads and imports it. The return value is the editor intent, or null when
        // nothing was started.
        assertTrue(Run.until(() -> count() == 3));
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Run.nextStarted();
    }

    @Test
    public void serverTemplatesAreListed() {
        open();
        assertTrue(Run.until(() -> count() == 3));
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.template_title);
        assertEquals("Summer Sale", title.getText().toString());
    }

    @Test
    public void serverDownEmptyStateOffersRetry() {
        server.stop();
        open();
        assertTrue(Run.until(() -> home.findViewById(R.id.empty_scroll).getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.empty_server), ((TextView) home.findViewById(R.id.empty_message)).getText().toString());
    }

    @Test
    public void downloadedTemplateIsImportedAndOpensInEditor() {
        open();
        Intent editor = importFirstTemplate();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        TemplateBean design = (TemplateBean) editor.getSerializableExtra("template");
        assertEquals("Summer Sale", design.getTitle());
        assertEquals(0, editor.getIntExtra("position", -1));
        // The import unpacks into a folder named by getFolder() that holds document.json.
        assertTrue(new File(FileUtils2.getTemplateDir(home), design.getFolder() + "/document.json").exists());
        click(R.id.btn_source_my_designs);
        // After one import, My designs lists exactly that one design.
        assertEquals(1, count());
    }

    /** Serves a copy of the server data whose first template's zip holds the given bytes. */
    private void serveFirstTemplateAs(byte[] zip) throws Exception {
        server.stop();
        Path source = Paths.get("stubs/server-data");
        // Files.walk yields each directory before its contents. Copying a directory creates it
        // empty, so the files copied after it have a parent to land in.
        Path data = Files.createTempDirectory("server-data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // summer_sale.zip is the template shown at row 0, so importFirstTemplate fetches the
        // replaced bytes.
        Files.write(data.resolve("templates/summer_sale.zip"), zip);
        // The new server uses the same default port, so the app reaches it without any change.
        server = new LocalServer(LocalServer.DEFAULT_PORT, data.toFile());
        server.start();
    }

    @Test
    public void badZipShowsUnzipError() throws Exception {
        // Bytes that are not a zip make the unpack fail, and the screen shows the unzip_error
        // toast.
        serveFirstTemplateAs("not a zip".getBytes());
        open();
        importFirstTemplate();
        assertEquals(home.getString(R.string.unzip_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateWithAnIncompleteDocumentIsNeitherListedNorOpened() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds a document.json with only a title. Such a template is rejected: no editor
        // starts, and My designs is left empty with the no_design message.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("summer_sale/document.json"));
            out.write("{\"title\": \"Summer Sale\"}".getBytes());
        }
        serveFirstTemplateAs(zip.toByteArray());
        open();
        assertNull(importFirstTemplate());
        click(R.id.btn_source_my_designs);
        assertTrue(Run.until(() -> home.findViewById(R.id.empty_scroll).getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.no_design), ((TextView) home.findViewById(R.id.empty_message)).getText().toString());
    }

    @Test
    public void myDesignsRenameDuplicateDelete() {
        open();
        importFirstTemplate();
        click(R.id.btn_source_my_designs);
        TemplateBean design = (TemplateBean) ((templates.TemplateAdapter) list().getAdapter()).getItems().get(0);

        // The options sheet is opened directly through onItemOptions. A name of only spaces is
        // refused with a toast; the valid name is then applied to the same bean object the adapter
        // holds.
        home.onItemOptions(0, design);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.options_rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.name_input);
        name.setText("  ");
        press(rename);
        assertEquals(home.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        name.setText("Shop window");
        press(rename);
        assertEquals("Shop window", design.getTitle());

        home.onItemOptions(0, design);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.options_duplicate).performClick();
        // Duplicating adds a second design. Deleting after confirming the dialog removes the
        // original from the list and its folder from disk.
        assertEquals(2, count());

        home.onItemOptions(0, design);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.options_delete).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(1, count());
        assertFalse(new File(FileUtils2.getTemplateDir(home), design.getFolder()).exists());
    }

    @Test
    public void upgradeBannerAndSettings() {
        open();
        click(R.id.upgrade_banner);
        Intent upgrade = Run.nextStarted();
        assertEquals(UpgradeToProActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("sku_purchase_all", upgrade.getStringExtra("item_sku"));
        // Unlocking happens before the result is delivered. On RESULT_OK with null data, the home
        // screen re-reads the purchase state and hides the banner.
        PurchaseStore.unlockAll(home);
        shadowOf(home).receiveResult(upgrade, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, home.findViewById(R.id.upgrade_banner).getVisibility());

        // The home (up) menu item opens the settings screen.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals(SettingActivity.class.getName(), Run.nextStarted().getComponent().getClassName());
    }

    /** A picked picture goes through the crop screen and opens in the editor as a new design. */
    private void importThroughCrop(Intent source, Intent result) throws Exception {
        shadowOf(home).receiveResult(source, Activity.RESULT_OK, result);
        Intent crop = Run.nextStarted();
        assertEquals(UCropActivity2.class.getName(), crop.getComponent().getClassName());
        // The crop result carries its output uri under UCrop's extra key. The 40 x 30 picture
        // gives a design 40 wide, and its background file is copied into the design's folder.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picture())));
        Intent editor = Run.nextStarted();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        TemplateBean design = (TemplateBean) editor.getSerializableExtra("template");
        assertEquals(40, (int) design.getWidth());
        assertTrue(new File(FileUtils2.getTemplateDir(home), design.getFolder() + "/" + design.getBackground()).exists());
    }

    private File picture() throws Exception {
        File file = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40 x 30 ARGB bitmap as PNG, rewriting the same file for each source.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Intent addMenu(int button) {
        click(R.id.fab_add);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(button).performClick();
        return Run.nextStarted();
    }

    @Test
    public void newDesignFromGalleryCameraUnsplashOrBlankPage() throws Exception {
        // Granted up front so the gallery and camera entries start their screens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        open();
        Intent gallery = addMenu(R.id.btn_add_gallery);
        // The gallery entry starts a chooser that wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        importThroughCrop(gallery, new Intent().setData(Uri.fromFile(picture())));

        Intent camera = addMenu(R.id.btn_add_camera);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Each source hands back the picture differently: the gallery as data uri, the camera
        // under "image", the Unsplash screen under "image_path".
        importThroughCrop(camera, new Intent().putExtra("image", picture().getAbsolutePath()));

        Intent unsplash = addMenu(R.id.btn_add_unsplash);
        assertEquals(UnsplashActivity.class.getName(), unsplash.getComponent().getClassName());
        importThroughCrop(unsplash, new Intent().putExtra("image_path", picture().getAbsolutePath()));

        Intent blank = addMenu(R.id.btn_add_layout);
        assertEquals(LayoutSizeActivity.class.getName(), blank.getComponent().getClassName());
        // A blank layout's result skips the crop screen and opens the editor directly.
        shadowOf(home).receiveResult(blank, Activity.RESULT_OK, new Intent().putExtra("image_path", picture().getAbsolutePath()));
        assertEquals(MainActivity.class.getName(), Run.nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedDesignOpensInEditor() {
        open();
        importFirstTemplate();
        click(R.id.btn_source_my_designs);
        list().measure(0, 0);
        list().layout(0, 0, 1000, 2000);
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = Run.nextStarted();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Summer Sale", ((TemplateBean) editor.getSerializableExtra("template")).getTitle());
    }

    @Test
    public void backCancelsRunningDownload() {
        open();
        assertTrue(Run.until(() -> count() == 3));
        list().measure(0, 0);
        list().layout(0, 0, 1000, 2000);
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Back while a download runs cancels it with the canceled toast and keeps the screen open.
        home.getOnBackPressedDispatcher().onBackPressed();
        // Back stops the download instead of leaving the screen.
        assertEquals(home.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void ratingDialogShowsEveryFourthStart() {
        for (int start = 1; start <= 4; start++) {
            // Reset so a dialog left by an earlier start cannot be taken for this one. Only the
            // fourth start in the loop may show the rating dialog.
            ShadowDialog.reset();
            open();
            Run.until(() -> true);
            boolean rating = ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar) != null;
            assertEquals("start " + start, start == 4, rating);
            // Each screen is torn down before the next open, so only one home screen is live at a
            // time.
            controller.pause().stop().destroy();
        }
    }
}
