/*
 * Holds one photo's file path with the name and path of its album, all fixed at construction;
 * count is the only value that changes.
 */
package com.photo.multi.picker.media;

/** A photo on the device; as an album entry it is the album's cover and count is the album's size. */
public class PickerPhoto {
    private final String path;
    private final String albumName;
    private final String albumPath;
    /**
     * Starts at 1 for the photo itself; with no setter, only code in this package can raise it.
     */
    int count = 1;

    public PickerPhoto(String path, String albumName, String albumPath) {
        this.path = path;
        this.albumName = albumName;
        this.albumPath = albumPath;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public int getCount() {
        return count;
    }
}
