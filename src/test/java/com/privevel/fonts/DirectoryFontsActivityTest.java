/*
 * Robolectric tests of DirectoryFontsActivity, which opens the system document picker during setup
 * and finishes once the pick is handled. pick answers that request with a content URI. The
 * Documents provider serves the display name and a registered stream serves the bytes, and pick
 * then waits for the activity to finish. Tests cover a plain font, a stream that reports no bytes
 * available, a recreate while the picker is open, and a zip mixing new, existing and non-font
 * entries. They also cover a rejected text file and the file browser below Android 10. Files are
 * real and written under filesDir, and SDK_INT is restored after each test.
 */
package com.privevel.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import testsupport.Packs;

/** DirectoryFontsActivity as the font store starts it: _font_directory_ gets the fonts, _font_cache_directory_ is its scratch. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryFontsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where installed fonts land. screen creates it before each start.
     */
    private final File fonts = new File(app.getFilesDir(), "font_cache");
    private final File cache = new File(app.getFilesDir(), "cache/fonts");

    @After
    public void restoreSdk() {
        // One test overwrites the static SDK_INT. Resetting it to the runner's level after every
        // test keeps that change out of the next one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    private ActivityController<DirectoryFontsActivity> screen() {
        fonts.mkdirs();
        // setup() runs through resume, by which point the activity has started the document picker
        // request that the tests answer.
        return Robolectric.buildActivity(DirectoryFontsActivity.class, new Intent(app, DirectoryFontsActivity.class)
                .putExtra("_font_directory_", fonts.getPath()).putExtra("_font_cache_directory_", cache.getPath())).setup();
    }

    private DirectoryFontsActivity open() {
        return screen().get();
    }

    private File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // The bytes are no real font, so whether a file is accepted rests on its name alone in
        // these tests.
        Files.write(f.toPath(), "font bytes".getBytes());
        return f;
    }

    /** A document provider's answer to the display-name query. */
    public static class Documents extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the system document picker with the file, as a document of a provider. */
    private void pick(DirectoryFontsActivity a, File picked) throws Exception {
        pick(a, picked, new FileInputStream(picked));
    }

    private void pick(DirectoryFontsActivity a, File picked, InputStream content) throws Exception {
        // Takes the request the activity started, so the result carries the matching request code.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // Documents answers only the display-name query under the documents authority. The bytes
        // come from the stream registered next.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri uri = Uri.parse("content://documents/" + picked.getName());
        shadowOf(app.getContentResolver()).registerInputStream(uri, content);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // The activity finishes whether the import succeeded or was refused, so this wait ends
        // both cases.
        Packs.waitFor(a::isFinishing);
    }

    @Test
    public void picksAFontThroughTheDocumentPicker() throws Exception {
        DirectoryFontsActivity a = open();
        pick(a, file(new File(app.getFilesDir(), "picked"), "Nice.ttf"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The installed list holds the bare file name.
        assertEquals(Arrays.asList("Nice.ttf"), shadowOf(a).getResultIntent().getStringArrayListExtra("_extra_font_installed_"));
        assertTrue(new File(fonts, "Nice.ttf").exists());
    }

    @Test
    public void picksAFontFromAProviderThatReportsNoBytesAvailable() throws Exception {
        File font = file(new File(app.getFilesDir(), "picked"), "Piped.ttf");
        DirectoryFontsActivity a = open();
        // As a provider's pipe answers: the bytes come only as they are read.
        pick(a, font, new FilterInputStream(new FileInputStream(font)) {
            @Override
            public int available() {
                return 0;
            }
        });
        // Equal lengths show the whole stream was copied even though available() always reported
        // 0.
        assertEquals(font.length(), new File(fonts, "Piped.ttf").length());
    }

    @Test
    public void turningTheScreenWhileThePickerIsOpenOpensNoSecondPicker() {
        ActivityController<DirectoryFontsActivity> screen = screen();
        // The document picker is started exactly once during setup.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(app).getNextStartedActivity().getAction());
        // recreate destroys and rebuilds the activity, and the new instance must not start the
        // picker again.
        screen.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void importsTheFontsOfAZipAndDeletesTheRest() throws Exception {
        File picked = new File(app.getFilesDir(), "picked");
        File zip = new File(picked, "pack.zip");
        // The zip first holds One.otf and readme.txt.
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFile(file(picked, "One.otf"));
            zipFile.addFile(file(picked, "readme.txt"));
        }
        // One.otf is already installed, so it must be reported as existing rather than installed
        // again.
        file(fonts, "One.otf");
        file(picked, "Two.TTF");
        // Two.TTF, with an upper-case extension, is added to the same zip, giving three entries,
        // and is still taken as a font.
        new ZipFile(zip).addFile(new File(picked, "Two.TTF"));
        DirectoryFontsActivity a = open();
        pick(a, zip);
        Intent result = shadowOf(a).getResultIntent();
        // Only the new font is reported installed, the existing one appears under
        // _extra_font_exist_, and readme.txt is in neither list.
        assertEquals(Arrays.asList("Two.TTF"), result.getStringArrayListExtra("_extra_font_installed_"));
        assertEquals(Arrays.asList("One.otf"), result.getStringArrayListExtra("_extra_font_exist_"));
        assertTrue(new File(fonts, "Two.TTF").exists());
        // Non-font entries extracted to the scratch directory are deleted afterwards.
        assertFalse(new File(cache, "readme.txt").exists());
    }

    @Test
    public void aFileThatIsNoFontIsRefused() throws Exception {
        DirectoryFontsActivity a = open();
        pick(a, file(new File(app.getFilesDir(), "picked"), "notes.txt"));
        // A refused file shows the failure toast and finishes with RESULT_CANCELED.
        assertEquals(app.getString(R.string.font_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void belowAndroid10TheFileBrowserPicksAFont() throws Exception {
        // Pie is below Android 10, so the activity lists files itself instead of starting the
        // document picker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // The file browser needs storage read permission at this SDK level.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The only file at the root of external storage, so it is expected at row 0.
        file(Environment.getExternalStorageDirectory(), "Browsed.ttf");
        DirectoryFontsActivity a = open();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand so that row 0 has a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList("Browsed.ttf"), shadowOf(a).getResultIntent().getStringArrayListExtra("_extra_font_installed_"));
        assertTrue(new File(fonts, "Browsed.ttf").exists());
    }
}
