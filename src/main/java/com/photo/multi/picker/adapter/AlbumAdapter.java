/*
 * Shows one row per album in a RecyclerView and builds each row in code as a LinearLayout with a
 * square cover image and a two-line label. setAlbums replaces the whole list and redraws it.
 * Binding loads the cover from the album's file path through the shared ImageLoader with the given
 * display options. A tap reports the album's name and folder to the AlbumSelectListener.
 */
package com.photo.multi.picker.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.multi.picker.listener.AlbumSelectListener;
import com.photo.multi.picker.media.PickerPhoto;

import java.util.ArrayList;

/** Rows of albums: cover, name and photo count; a tap opens the album. */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    private final Context context;
    private final DisplayImageOptions options;
    private final int textColor;
    private final AlbumSelectListener listener;
    /**
     * The adapter owns this copy of the albums, and setAlbums refills it instead of keeping the
     * caller's list.
     */
    private final ArrayList<PickerPhoto> albums = new ArrayList<>();

    public AlbumAdapter(Context context, DisplayImageOptions options, int theme, int textColor, AlbumSelectListener listener) {
        this.context = context;
        this.options = options;
        this.textColor = textColor;
        this.listener = listener;
    }

    public void setAlbums(ArrayList<PickerPhoto> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row height and cover side are both 72dp in pixels, so at density 2.0 they are 144px, and
        // the label's side padding is a quarter of that, 36px.
        int size = Math.round(72 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextColor(textColor);
        name.setPadding(size / 4, 0, size / 4, 0);
        row.addView(name);
        return new Holder(row, cover, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PickerPhoto album = albums.get(position);
        holder.name.setText(album.getAlbumName() + "\n" + album.getCount());
        ImageLoader.getInstance().displayImage("file://" + album.getPath(), holder.cover, options);
        // The listener is set again on every bind because holders are reused for other albums.
        holder.itemView.setOnClickListener(v -> listener.onAlbumSelected(album.getAlbumName(), album.getAlbumPath()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(LinearLayout row, ImageView cover, TextView name) {
            super(row);
            this.cover = cover;
            this.name = name;
        }
    }
}
