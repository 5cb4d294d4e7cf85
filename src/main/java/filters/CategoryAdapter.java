/*
 * Lists the four filter categories as labelled cells built by ItemViews. The selection is a single
 * position into Mode.values(). A tap updates it, redraws the list and then passes the chosen mode
 * and position to the listener. The listener therefore already sees the new state through
 * getSelectedMode.
 */
package filters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The filter categories; a tap selects one and reports it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<ItemViews.Holder> {

    /**
     * The order of the constants is the list order and gives positions their meaning. Reordering
     * them changes which category a stored position selects.
     */
    public enum Mode {BASIC, LIGHT, COLOR, ART}

    public interface OnModeSelectedListener {
        void onModeSelected(Mode mode, int position);
    }

    private final int itemWidth;
    private int selectedPosition = 0;
    private OnModeSelectedListener listener;

    public CategoryAdapter(Context context, int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A position outside the list selects the first category.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position >= 0 && position < Mode.values().length ? position : 0;
        // Rebinding every row clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Mode getSelectedMode() {
        return Mode.values()[selectedPosition];
    }

    @Override
    public int getItemCount() {
        return Mode.values().length;
    }

    @Override
    public ItemViews.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViews.Holder(ItemViews.create(parent, itemWidth));
    }

    @Override
    public void onBindViewHolder(ItemViews.Holder holder, int position) {
        Mode mode = Mode.values()[position];
        // The label is the constant name with only its first letter kept upper-case; for example
        // COLOR becomes Color.
        ItemViews.bind(holder.view, mode.name().charAt(0) + mode.name().substring(1).toLowerCase(), null, position == selectedPosition);
        holder.view.setOnClickListener(v -> {
            // The position captured at bind time may be stale, so the live adapter position is
            // read at tap time. NO_POSITION means the row is leaving the list, and the tap is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is updated before the listener runs, so the listener sees the new
            // selection.
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onModeSelected(Mode.values()[pos], pos);
            }
        });
    }
}
