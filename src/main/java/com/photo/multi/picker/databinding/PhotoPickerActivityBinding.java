/*
 * Inflates photo_picker_activity and looks up its views by id once, so activity code can reach
 * them as fields. The layout's root must be a FrameLayout, or the cast in the constructor throws
 * ClassCastException. A missing id leaves its field null. inflate passes no parent, so this
 * inflation does not apply the root's own layout attributes.
 */
package com.photo.multi.picker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.privevel.postermaker.R;

/** Views of R.layout.photo_picker_activity. */
public final class PhotoPickerActivityBinding implements ViewBinding {
    public final FrameLayout rootLayout;
    public final Toolbar toolbar;
    public final RecyclerView recyclerViewAlbumList;
    public final RecyclerView recyclerViewPhotoList;
    public final ImageView imageViewPickImageFromOther;
    public final FrameLayout loadingFrameLayout;

    private PhotoPickerActivityBinding(View root) {
        rootLayout = (FrameLayout) root;
        toolbar = root.findViewById(R.id.toolbar);
        recyclerViewAlbumList = root.findViewById(R.id.recycler_view_album_list);
        recyclerViewPhotoList = root.findViewById(R.id.recycler_view_photo_list);
        imageViewPickImageFromOther = root.findViewById(R.id.image_view_pick_image_from_other);
        loadingFrameLayout = root.findViewById(R.id.loading_frame_layout);
    }

    public static PhotoPickerActivityBinding inflate(LayoutInflater inflater) {
        return new PhotoPickerActivityBinding(inflater.inflate(R.layout.photo_picker_activity, null, false));
    }

    @Override
    public FrameLayout getRoot() {
        return rootLayout;
    }
}
