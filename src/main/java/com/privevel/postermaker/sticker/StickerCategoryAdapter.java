/*
 * Feeds a grid of sticker packs to a RecyclerView: each row binds one pack's name and a thumbnail
 * path built by StickerThumbAdapter.remoteThumb, and a card tap hands the pack and its position to
 * the listener.
 */
package com.privevel.postermaker.sticker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privevel.postermaker.R;

import java.util.ArrayList;

import layout.binding.CardImageBinding;

/**
 * Grid of sticker packs: each card shows the pack's first thumbnail from the sticker server and its
 * name. A tap reports the pack and its index.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

    public interface OnStickerClickListener {
        void onStickerSelected(StickerBean bean, int index);
    }

    /**
     * Untyped list; every element must be a StickerBean, since binding casts it.
     */
    private final ArrayList stickers;
    private final OnStickerClickListener listener;

    public StickerCategoryAdapter(ArrayList stickers, OnStickerClickListener listener) {
        this.stickers = stickers;
        this.listener = listener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(CardImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        StickerBean sticker = (StickerBean) stickers.get(position);
        holder.binding.label.setText(sticker.getName());
        // The server copy of sticker 1 is used even for a downloaded pack; for sku "abc" the path
        // ends in "th_abc/th_abc_01.png".
        Glide.with(holder.binding.image).load(StickerThumbAdapter.remoteThumb(holder.itemView.getContext(), sticker.getSku(), 1)).into(holder.binding.image);
        // The position is captured when the row is bound and passed unchanged on tap.
        holder.binding.card.setOnClickListener(v -> listener.onStickerSelected(sticker, position));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Keeps the card binding so binding a row needs no view lookups.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        final CardImageBinding binding;

        CategoryHolder(CardImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
