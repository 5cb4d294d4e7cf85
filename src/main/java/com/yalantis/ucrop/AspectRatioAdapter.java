/*
 * Shows a list of AspectRatio entries as selectable buttons in a RecyclerView and tracks which one
 * is highlighted. onCreateViewHolder inflates a row binding, and onBindViewHolder sets each row's
 * title and selected state from selectedPosition. A tap first reports the item to the
 * OnAspectRatioListener and then moves the highlight through setSelected.
 */
package com.yalantis.ucrop;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.databinding.UcropChildAspectRatioBinding;
import com.yalantis.ucrop.model.AspectRatio;

import java.util.ArrayList;

public final class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.ItemHolder> {

    private final ArrayList<AspectRatio> list;
    private final OnAspectRatioListener listener;
    /**
     * Index of the highlighted row. It starts at the first entry, and setSelected briefly sets it
     * to -1.
     */
    private int selectedPosition = 0;

    public interface OnAspectRatioListener {
        void onAspectRatioSelected(int position, @NonNull AspectRatio item);
    }

    public AspectRatioAdapter(@NonNull ArrayList<AspectRatio> list, @NonNull OnAspectRatioListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override public int getItemCount() {
        return list.size();
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Notifies both the previous and the new row so each rebinds against the updated index. For
     * example, moving from 2 to 5 clears row 2 and highlights row 5.
     */
    public final void setSelected(int position) {
        int preSelect = this.selectedPosition;
        this.selectedPosition = -1;
        this.notifyItemChanged(preSelect);
        this.selectedPosition = position;
        this.notifyItemChanged(position);
    }

    /**
     * Stores the index without notifying, so visible rows keep their old state until they are
     * rebound.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.getBinding().textView.setText(list.get(position).getAspectRatioTitle());
        holder.getBinding().textView.setSelected(selectedPosition == position);
        // The listener runs before setSelected, so getSelectedPosition still returns the previous
        // index inside the callback.
        holder.getBinding().textView.setOnClickListener(view -> {
            listener.onAspectRatioSelected(position, list.get(position));
            setSelected(position);
        });
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UcropChildAspectRatioBinding binding = UcropChildAspectRatioBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemHolder(binding);
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {
        private final UcropChildAspectRatioBinding binding;

        public ItemHolder(@NonNull UcropChildAspectRatioBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final UcropChildAspectRatioBinding getBinding() {
            return this.binding;
        }
    }
}
