/*
 * Builds one pack's thumbnail list once, in the constructor, and feeds it to a RecyclerView. A
 * downloaded pack lists local files counted from its folder; any other status lists server paths,
 * one per sticker in the pack's count. Binding loads each path with Glide and sets the badge by
 * status, and a tap reports the pack, a full-size path or an empty string, and the pack's index.
 */
package com.privevel.postermaker.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.ItemState;

import java.io.File;
import java.util.ArrayList;

import layout.binding.SquareCardBinding;

/**
 * The stickers of one pack, laid out like the artwork packs: a downloaded pack <sku>.zip unpacks to
 * the sticker folder as <sku>/th_<sku>_01.png (thumbnail) and <sku>/<sku>_01.png (full size) and so
 * on; until then the thumbnails come from base_sticker_url + "th_<sku>/". The badge marks a pack
 * locked behind the rewarded ad ("Facebook").
 */
public class StickerThumbAdapter extends RecyclerView.Adapter<StickerThumbAdapter.ThumbHolder> {

    public interface OnThumbClickListener {
        void onThumbSelected(StickerBean bean, String path, int index);
    }

    /**
     * Filled only in the constructor, so the row count is fixed for the adapter's life.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final StickerBean sticker;
    private final int index;
    private final OnThumbClickListener listener;

    public StickerThumbAdapter(Context context, ApplicationClass app, int index, StickerBean sticker, OnThumbClickListener listener) {
        this.index = index;
        this.sticker = sticker;
        this.listener = listener;
        String sku = sticker.getSku();
        if (ItemState.Downloaded.toString().equals(sticker.getStatus())) {
            File dir = new File(FileUtils2.getStickerDir(app) + sku);
            // list() gives null when the folder is missing or unreadable, which yields no
            // thumbnails.
            String[] files = dir.list();
            // Each sticker is stored as a thumbnail and a full-size file.
            int count = files == null ? 0 : files.length / 2;
            // Example: a folder holding 6 files gives count 3 and the paths th_<sku>_01.png to
            // th_<sku>_03.png inside it.
            for (int i = 1; i <= count; i++) paths.add(new File(dir, "th_" + sku + number(i)).getPath());
        } else {
            for (int i = 1; i <= sticker.getCount(); i++) paths.add(remoteThumb(context, sku, i));
        }
    }

    private static String number(int i) {
        // Pads to two digits: 7 gives "_07.png", 12 gives "_12.png", and 100 gives "_100.png".
        return (i < 10 ? "_0" : "_") + i + ".png";
    }

    static String remoteThumb(Context context, String sku, int i) {
        // The base URL is joined with no separator, so it must end with its own; for sku "s5" and
        // i 3 the result ends in "th_s5/th_s5_03.png".
        return context.getString(R.string.base_sticker_url) + "th_" + sku + "/th_" + sku + number(i);
    }

    public StickerBean getSticker() {
        return sticker;
    }

    /** The pack's index in the pack list, not a sticker's. */
    public int getIndex() {
        return index;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(SquareCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        String path = paths.get(position);
        // Set on every bind so a recycled row drops a badge it showed for an earlier pack.
        holder.binding.icon.setVisibility(ItemState.Facebook.toString().equals(sticker.getStatus()) ? View.VISIBLE : View.GONE);
        Glide.with(holder.binding.image).load(path).into(holder.binding.image);
        holder.binding.card.setOnClickListener(v -> {
            // A downloaded sticker is picked as its full-size file (the thumbnail's name without
            // "th_"); the other states pass no path and the screen decides from the status.
            File thumb = new File(path);
            // Only a local file passes exists(); a URL does not. substring(3) strips "th_":
            // "th_s5_03.png" becomes "s5_03.png" in the same folder.
            listener.onThumbSelected(sticker, thumb.exists() ? new File(thumb.getParent(), thumb.getName().substring(3)).getPath() : "", index);
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final SquareCardBinding binding;

        ThumbHolder(SquareCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
