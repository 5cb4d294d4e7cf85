/*
 * Robolectric tests that drive PickPickerActivity against an in-memory images table registered
 * under the media authority. Before each test the table is filled with three real JPEGs in two
 * albums. Each test starts the activity either with a direct options bundle carrying a photo limit
 * or with a GET_CONTENT or PICK intent. It waits for the loading overlay to hide, taps through the
 * album and photo lists, and checks the result handed back. Background loading is waited out by
 * sleeping in real time while advancing the paused main looper. Two tests route the pick through
 * another app offered by the package manager, covering both its answer and its cancellation.
 */
package com.evrolix.multi.picker.activity;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PickPickerActivityTest {

    /** MediaStore's images table, kept in memory. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so each provider instance
         * starts empty and leaves nothing on disk between tests.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // query passes the projection, selection and sort order straight to this table, so
            // every column the activity names must exist here.
            db.execSQL("CREATE TABLE images (_data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query reads the one images table, whatever content URI the
            // activity asked for.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Echoes the given uri rather than a row URI. photo ignores the return value.
            return uri;
        }

        /**
         * Delete and update do nothing, because rows are never changed once inserted.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Media media;

    /**
     * Writes a decodable 40x30 JPEG under filesDir/Pictures/album/name and inserts a row whose
     * _data is that path. The modified value becomes date_modified, which decides the order of
     * albums and photos seen below.
     */
    private File photo(String album, String name, long modified) throws IOException {
        File file = new File(app.getFilesDir(), "Pictures/" + album + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("bucket_display_name", album);
        row.put("date_modified", modified);
        // Inserted on the provider object directly; it is the same instance that answers the
        // activity's queries.
        media.insert(Uri.EMPTY, row);
        return file;
    }

    @Before
    public void setUp() throws IOException {
        // Registering under the media authority, the one MediaStore content URIs use, makes the
        // activity's image queries land on this table.
        media = Robolectric.buildContentProvider(Media.class).create("media").get();
        // Camera gets a (200) and b (100), and Screenshots gets c (300). With newest first, that
        // gives album order Screenshots then Camera, and inside Camera a then b, which the taps
        // below rely on.
        photo("Camera", "a.jpg", 200);
        photo("Camera", "b.jpg", 100);
        photo("Screenshots", "c.jpg", 300);
        // What SDK 35 grants for reading images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Polls up to 250 times, about 5 s in all. Each round sleeps 20 ms of real time for background
     * threads, then advances the paused main looper by 20 ms so posted and delayed work runs.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The assert after the loop makes a timeout fail the test, instead of letting it go on
        // with unloaded views.
        assertTrue(condition.getAsBoolean());
    }

    private PickPickerActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume. The album load finishes
        // later, which shows as the loading overlay going GONE.
        PickPickerActivity picker = Robolectric.buildActivity(PickPickerActivity.class, intent).setup().get();
        waitFor(() -> picker.findViewById(R.id.loading_frame_layout).getVisibility() == View.GONE);
        return picker;
    }

    private Intent direct(Bundle bundle) {
        // Starts the picker explicitly with its options under _photo_bundle_. In this mode a pick
        // is answered with a path list rather than a URI.
        return new Intent(app, PickPickerActivity.class).putExtra("_photo_bundle_", bundle);
    }

    /**
     * A bundle with only _maximum_photo_count_ set. The test that passes an empty bundle shows
     * that leaving it out allows more than one photo.
     */
    private static Bundle limit(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("_maximum_photo_count_", count);
        return bundle;
    }

    /** Opens the Camera album (second: albums come newest first) and returns its photo list. */
    private RecyclerView openCameraAlbum(PickPickerActivity picker) {
        RecyclerView albums = picker.findViewById(R.id.recycler_view_album_list);
        // Three rows collapse into two albums, Screenshots and Camera.
        assertEquals(2, albums.getAdapter().getItemCount());
        // The adapter count is known at once, but child views exist only after the looper has run
        // layout.
        waitFor(() -> albums.getChildCount() == 2);
        // Index 1 is Camera, because Screenshots' newest photo (300) is newer than Camera's (200).
        albums.getChildAt(1).performClick();
        RecyclerView photos = picker.findViewById(R.id.recycler_view_photo_list);
        // Camera holds a.jpg and b.jpg. Two children also shows that Screenshots' c.jpg is not
        // mixed in.
        waitFor(() -> photos.getChildCount() == 2);
        return photos;
    }

    @Test
    public void albumsOpenToTheirOwnPhotos() {
        PickPickerActivity picker = start(direct(limit(5)));
        RecyclerView photos = openCameraAlbum(picker);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Opening an album puts its name in the action bar title.
        assertEquals("Camera", picker.getSupportActionBar().getTitle());
    }

    @Test
    public void getContentReturnsThePickedPhotoAsContentUri() {
        // An implicit GET_CONTENT with an image type makes the picker answer with a content URI
        // instead of a path list.
        PickPickerActivity picker = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // Child 0 is a.jpg, the newer Camera photo. A single tap finishes the activity, with no
        // confirm step.
        openCameraAlbum(picker).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri uri = shadowOf(picker).getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus .provider, the app's own provider, and the file's
        // path sits under it.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Camera/a.jpg"));
        // The caller may read it (the provider is not exported).
        assertTrue((shadowOf(picker).getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void albumsLoadOnceTheAskedImagePermissionIsGranted() {
        // Denied before start, so the activity must ask for the permission instead of loading.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PickPickerActivity picker = Robolectric.buildActivity(PickPickerActivity.class,
                new Intent(Intent.ACTION_PICK).setType("image/*")).setup().get();
        // The recorded request holds the permissions asked for and the code the activity matches
        // in its result callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Granted in the shadow as well as in the result array below, so a later check of the
        // permission also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Delivers the same request code with a granted result, as the system does after its
        // dialog.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> picker.findViewById(R.id.loading_frame_layout).getVisibility() == View.GONE);
        // Both albums appear only after the grant, so loading waits for it.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recycler_view_album_list)).getAdapter().getItemCount());
    }

    @Test
    public void limitOfOneReturnsThePathListLargerLimitsWaitForMore() {
        PickPickerActivity one = start(direct(limit(1)));
        // With a limit of 1, the button for picking from another app is shown. Without a limit it
        // is GONE, as checked below.
        assertEquals(View.VISIBLE, one.findViewById(R.id.image_view_pick_image_from_other).getVisibility());
        openCameraAlbum(one).getChildAt(1).performClick();
        // In direct mode the answer is a path list under KEY_DATA_RESULT, not a URI. Here child 1
        // is b.jpg.
        ArrayList<String> paths = shadowOf(one).getResultIntent().getStringArrayListExtra("KEY_DATA_RESULT");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("Camera/b.jpg"));

        // An empty bundle leaves the limit unset. A single tap then only selects, so the activity
        // stays open waiting for more.
        PickPickerActivity many = start(direct(new Bundle()));
        assertEquals(View.GONE, many.findViewById(R.id.image_view_pick_image_from_other).getVisibility());
        openCameraAlbum(many).getChildAt(1).performClick();
        assertFalse(many.isFinishing());
    }

    /** Offers a gallery app for GET_CONTENT, opens it from the picker's sheet and returns the request sent to it. */
    private ShadowActivity.IntentForResult pickThroughGallery(PickPickerActivity picker) {
        // Describes a gallery activity labelled Gallery, whose application info carries the same
        // package name.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        gallery.activityInfo.nonLocalizedLabel = "Gallery";
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.applicationInfo.packageName = "com.example.gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        picker.findViewById(R.id.image_view_pick_image_from_other).performClick();
        // The button opens a dialog whose list is the bottom menu sheet.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_bottom_menu);
        // Rows are built and bound by hand because the dialog's list is never laid out. Position 2
        // is where the resolved app is expected, after the sheet's first two entries.
        RecyclerView.ViewHolder row = sheet.getAdapter().createViewHolder(sheet, 0);
        sheet.getAdapter().bindViewHolder(row, 2);
        // Checking the label proves that position 2 is the gallery and not another entry.
        assertEquals("Gallery", ((TextView) row.itemView).getText().toString());
        row.itemView.performClick();
        // The started activity is a chooser, and its EXTRA_INTENT holds the intent for the chosen
        // app.
        return shadowOf(picker).getNextStartedActivityForResult();
    }

    @Test
    public void anotherAppsPickerHandsBackItsImage() throws IOException {
        PickPickerActivity picker = start(direct(limit(1)));
        ShadowActivity.IntentForResult chooser = pickThroughGallery(picker);
        Intent handedOver = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.gallery", handedOver.getComponent().getPackageName());
        // Written only after the picker loaded, so it cannot come from the picker's own lists. Its
        // file URI is what the gallery hands back.
        File picked = photo("Download", "d.jpg", 400);
        // receiveResult answers with the request code of the chooser intent.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The image is saved off the main thread while the loading overlay shows.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.loading_frame_layout).getVisibility());
        assertFalse(picker.isFinishing());
        // Polling lets the background save finish and its posted completion run.
        waitFor(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        File saved = new File(shadowOf(picker).getResultIntent().getData().getPath());
        // The result is a new file named Image_..., not d.jpg itself, and it has content.
        assertTrue(saved.getName().startsWith("Image_") && saved.length() > 0);
    }

    @Test
    public void cancellingAnotherAppsPickerKeepsThePickerOpenWithoutError() {
        PickPickerActivity picker = start(direct(limit(1)));
        ShadowActivity.IntentForResult chooser = pickThroughGallery(picker);
        // A cancel delivers RESULT_CANCELED with an empty intent that carries no data URI.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        // Runs anything the result posted before checking that no toast appeared and the overlay
        // stayed hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, picker.findViewById(R.id.loading_frame_layout).getVisibility());
        assertFalse(picker.isFinishing());
    }
}
