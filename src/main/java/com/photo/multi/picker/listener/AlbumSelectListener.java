/*
 * Callback for the album a user taps in the album list.
 */
package com.photo.multi.picker.listener;

public interface AlbumSelectListener {
    /** album: the album's name; path: its folder, or null for photos of every album. */
    void onAlbumSelected(String album, String path);
}
