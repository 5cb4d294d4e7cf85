/*
 * Shows photos as image-only cells in a RecyclerView and loads each one from its file path through
 * the shared ImageLoader. setPhotos replaces the held list and clearData empties it, and both
 * redraw the whole list. A tap hands the photo to the ImageSelectListener. Cell height comes from
 * the screen width and MediaUtils.columnCount, so cells come out square when that many columns
 * span the screen.
 */
package com.photo.multi.picker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.multi.picker.listener.ImageSelectListener;
import com.photo.multi.picker.media.MediaUtils;
import com.photo.multi.picker.media.PickerPhoto;

import java.util.ArrayList;

/** Square photo cells; a tap selects the photo. theme 0 is light, else dark. */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
    private final Context context;
    private final DisplayImageOptions options;
    private final int theme;
    private final ImageSelectListener listener;
    private final ArrayList<PickerPhoto> photos = new ArrayList<>();

    public PhotoAdapter(Context context, DisplayImageOptions options, int theme, ImageSelectListener listener) {
        this.context = context;
        this.options = options;
        this.theme = theme;
        this.listener = listener;
    }

    public void setPhotos(ArrayList<PickerPhoto> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    /**
     * Empties the grid without supplying a replacement list.
     */
    public void clearData() {
        photos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(context);
        // For example, a screen 1080px wide with screenWidthDp 360 gives 360 / 120 = 3 columns, so
        // each cell is 360px tall.
        int size = context.getResources().getDisplayMetrics().widthPixels / MediaUtils.columnCount(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey fills the cell behind the image until ImageLoader draws the photo.
        cell.setBackgroundColor(theme == 0 ? Color.LTGRAY : Color.DKGRAY);
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PickerPhoto photo = photos.get(position);
        ImageLoader.getInstance().displayImage("file://" + photo.getPath(), (ImageView) holder.itemView, options);
        // The listener is reset on every bind because a recycled holder may have shown another
        // photo.
        holder.itemView.setOnClickListener(v -> listener.onImageSelected(photo));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView cell) {
            super(cell);
        }
    }
}
