/*
 * Builds the colour strings once in the constructor, draws each one as a stroked circle and tracks
 * a single selected position. A tap moves the selection and rebinds the old and new rows so their
 * ring widths swap. For a fixed swatch it also updates the current colour, then it reports the
 * colour string to the listener. setCustomColor rewrites item 0 in place, so the custom swatch
 * shows the most recent picked colour and getCurrentColor returns it.
 */
package palette;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Background colours as "#rrggbb" strings. Item 0 is the custom colour (picker icon on the last
 * picked colour); a tap on any item reports it with its colour string.
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorItemAdapter.ViewHolder> {
    /**
     * These fixed swatches follow the custom item and the optional transparent one, so they start
     * at position 1 or 2.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E", "#607D8B"};

    private final List<String> items = new ArrayList<>();
    private final OnColorClickListener listener;
    private int currentColor;
    /**
     * Stays NO_POSITION (-1) until the first tap, so at first no row gets the thick ring.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /** withTransparent adds a transparent swatch after the custom one. */
    public ColorPaletteAdapter(Context context, int color, boolean withTransparent, OnColorClickListener listener) {
        this.listener = listener;
        this.currentColor = color;
        // %08X writes all four ARGB bytes, so 0xFF2196F3 becomes "#FF2196F3". Color.parseColor
        // reads that eight-digit form back, alpha included.
        items.add(String.format("#%08X", color));
        if (withTransparent) items.add("#00000000");
        items.addAll(Arrays.asList(COLORS));
    }

    @Override
    public ColorItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorItemAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorItemAdapter.ViewHolder holder, int position) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(items.get(position)));
        // The stroke width is in pixels: 6 for the selected row and 2 for every other row.
        circle.setStroke(position == selectedPosition ? 6 : 2, Color.GRAY);
        holder.swatch.setBackground(circle);
        holder.icon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // The lambda captures the holder rather than the bound position, so a tap reads the
        // position as it is at tap time.
        holder.itemView.setOnClickListener(v -> onItemClick(holder));
    }

    private void onItemClick(ColorItemAdapter.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        // True on a second tap of the item already selected, which lets the listener tell a repeat
        // tap from a new choice.
        boolean isPicked = position == selectedPosition;
        int previous = selectedPosition;
        selectedPosition = position;
        // Only fixed swatches change currentColor; a tap on item 0 leaves it as it was.
        if (position > 0) currentColor = Color.parseColor(items.get(position));
        // Both rows are rebound so the old one loses the thick ring and the new one gains it. On
        // the very first tap there is no previous row to redraw.
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
        notifyItemChanged(position);
        listener.onColorClicked(items.get(position), position, holder, isPicked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /** The picked colour becomes the custom item's colour and the current one. */
    public void setCustomColor(int color) {
        currentColor = color;
        // The selection is left alone, so if item 0 is selected it keeps its thick ring after the
        // redraw.
        items.set(0, String.format("#%08X", color));
        notifyItemChanged(0);
    }

    public interface OnColorClickListener {
        void onColorClicked(String color, int position, ColorItemAdapter.ViewHolder viewHolder, boolean isPicked);
    }
}
