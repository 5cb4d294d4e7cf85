/*
 * Reads image rows from MediaStore's external images table and turns them into PickerPhoto
 * objects. It can also group them into albums keyed by parent folder, or keep only those in a
 * single folder. All three loaders go through one private query, which passes the caller's
 * sortOrder straight to the ContentResolver. The remaining methods size and wire the picker's
 * lists and toolbar.
 */
package com.photo.multi.picker.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** MediaStore queries and small view helpers of the photo picker. */
public final class MediaUtils {
    /**
     * query reads these columns by index, so the path must stay first and the bucket name second.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    public static boolean isTablet(Context context) {
        // A smallest width of 600dp is the usual threshold for tablet layouts.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** One photo column per 120dp of width, at least 3. */
    public static int columnCount(Context context) {
        // For example, 720dp gives 6 columns, while 300dp gives 2, which is raised to 3.
        return Math.max(3, context.getResources().getConfiguration().screenWidthDp / 120);
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
    }

    /** The toolbar is raised while the list is scrolled away from its top. */
    public static void bindToolbar(RecyclerView recyclerView, Toolbar toolbar) {
        final float elevation = 4 * toolbar.getResources().getDisplayMetrics().density;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(-1) stays true while content remains above, so the elevation
                // returns to 0 only at the top.
                toolbar.setElevation(view.canScrollVertically(-1) ? elevation : 0);
            }
        });
    }

    /** One entry per folder holding images, in the order of its first photo under sortOrder; the entry is that photo. */
    public static ArrayList<PickerPhoto> loadAlbums(Context context, String sortOrder) {
        LinkedHashMap<String, PickerPhoto> albums = new LinkedHashMap<>();
        // LinkedHashMap keeps first-seen order, so albums follow sortOrder, and later photos of a
        // folder only raise the stored photo's count.
        for (PickerPhoto photo : query(context, null, null, sortOrder)) {
            PickerPhoto album = albums.get(photo.getAlbumPath());
            if (album == null) albums.put(photo.getAlbumPath(), photo);
            else album.count++;
        }
        return new ArrayList<>(albums.values());
    }

    public static ArrayList<PickerPhoto> loadPhotos(Context context, String sortOrder) {
        return query(context, null, null, sortOrder);
    }

    /** The photos directly in the folder albumPath (not in its subfolders). */
    public static ArrayList<PickerPhoto> loadPhotosFromAlbum(Context context, String albumPath, String sortOrder) {
        // LIKE also matches files in subfolders, such as /sdcard/DCIM/Camera/x.jpg for
        // /sdcard/DCIM, so removeIf then keeps only photos whose parent equals albumPath.
        ArrayList<PickerPhoto> photos = query(context, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{albumPath + "/%"}, sortOrder);
        photos.removeIf(photo -> !albumPath.equals(photo.getAlbumPath()));
        return photos;
    }

    private static ArrayList<PickerPhoto> query(Context context, String selection, String[] args, String sortOrder) {
        ArrayList<PickerPhoto> photos = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, sortOrder)) {
            // A null cursor yields an empty list, and rows without a path are skipped.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) photos.add(new PickerPhoto(path, cursor.getString(1), new File(path).getParent()));
            }
        }
        return photos;
    }
}
