/*
 * Builds a fixed list of ColorItem entries in the constructor and draws each as an oval TextView
 * whose stroke marks the single selected position. Selection lives only in selectedPosition:
 * setSelectedPosition rebinds the old and new rows, and a tap calls it before passing the item to
 * OnColorSelected. Positions depend on hasBackground, as the optional transparent entry shifts
 * every other item by one.
 */
package colors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Colour swatches of the editor's colour panels: "no colour" first when the list has a background
 * option, then the colour picker, then the palette. A tap selects the swatch and reports its
 * value, position, type and the list's background flag.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    public interface OnColorSelected {
        void onColorSelected(String value, int position, ColorItem.Type type, boolean hasBackground);
    }

    /**
     * Hex strings for Color.parseColor; entry i becomes a COLOR item at index i+1, or i+2 when
     * hasBackground is true.
     */
    static final String[] PALETTE = {"#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800",
            "#FF5722", "#795548", "#607D8B"};

    private final ArrayList<ColorItem> items = new ArrayList<>();
    private final boolean hasBackground;
    private final OnColorSelected listener;
    /**
     * Swatch side in pixels, 44 dp times the screen density: 88 px at density 2.
     */
    private final int size;
    private int selectedPosition;

    public ColorAdapter(Context context, int selectedPosition, boolean hasBackground, OnColorSelected listener) {
        this.selectedPosition = selectedPosition;
        this.hasBackground = hasBackground;
        this.listener = listener;
        this.size = (int) (44 * context.getResources().getDisplayMetrics().density);
        if (hasBackground) {
            items.add(new ColorItem(ColorItem.Type.DRAWABLE_TRANSPARENT, "#00000000"));
        }
        items.add(new ColorItem(ColorItem.Type.COLOR_PICKER, null));
        for (String color : PALETTE) {
            items.add(new ColorItem(ColorItem.Type.COLOR, color));
        }
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both old and new rows are rebound so the previous swatch loses its thick stroke; values
        // outside the list, such as -1, are skipped.
        if (old >= 0 && old < items.size()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // One eighth of the side on every edge: an 88 px swatch gets 11 px around it.
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ColorItem item = items.get(position);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // Only COLOR items parse their value; the picker's null value and the transparent entry
        // are never parsed and fill white.
        swatch.setColor(item.type == ColorItem.Type.COLOR ? Color.parseColor(item.value) : Color.WHITE);
        // The selected swatch gets a blue stroke of one tenth of the side (8 px at 88 px, by
        // integer division); all others a 2 px grey stroke.
        swatch.setStroke(position == selectedPosition ? size / 10 : 2, position == selectedPosition ? Color.BLUE : Color.GRAY);
        holder.view.setBackground(swatch);
        holder.view.setText(item.type == ColorItem.Type.COLOR_PICKER ? "+" : item.type == ColorItem.Type.DRAWABLE_TRANSPARENT ? "\u2205" : "");
        holder.view.setOnClickListener(v -> {
            // NO_POSITION means the holder is no longer bound to a row, so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            listener.onColorSelected(items.get(pos).value, pos, items.get(pos).type, hasBackground);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView view;

        Holder(TextView view) {
            super(view);
            this.view = view;
        }
    }
}
