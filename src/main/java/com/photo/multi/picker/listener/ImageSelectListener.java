/*
 * Callback that receives the photo tapped in the photo grid.
 */
package com.photo.multi.picker.listener;

import com.photo.multi.picker.media.PickerPhoto;

public interface ImageSelectListener {
    void onImageSelected(PickerPhoto photo);
}
