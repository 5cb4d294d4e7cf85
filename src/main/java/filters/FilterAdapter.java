/*
 * Lists the presets of the shown category, with names from FilterManager.names and one shared
 * thumbnail. Two modes are tracked. mode is the category displayed, and selectedMode is the
 * category the chosen preset belongs to. Switching categories therefore keeps the selection but
 * highlights it only when its category is shown again. Taps update both, and setSelectedFilter
 * restores a choice from outside and asks the host to scroll to it.
 */
package filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

/**
 * The filter presets of one category. The selection (a position in a category) is highlighted
 * only while that category is shown.
 */
public class FilterAdapter extends RecyclerView.Adapter<ItemViews.Holder> {

    public interface Listener {
        void onScrollRequested(int position);

        void onItemSelected(String name, int position, CategoryAdapter.Mode mode);
    }

    private final Drawable thumb;
    private final int itemWidth;
    private CategoryAdapter.Mode mode;
    /**
     * This is the category in which selectedPosition was chosen. It is compared with mode on every
     * bind.
     */
    private CategoryAdapter.Mode selectedMode;
    /**
     * A value of -1 means nothing is chosen, and getSelectedFilterName then returns null.
     */
    private int selectedPosition = -1;
    private Listener listener;

    public FilterAdapter(Context context, CategoryAdapter.Mode mode) {
        this.mode = mode;
        this.selectedMode = mode;
        this.thumb = ContextCompat.getDrawable(context, R.drawable.filter_thumb);
        // This is 72 dp in pixels; at density 2.0 a cell is 144 px wide.
        this.itemWidth = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the presets of mode; selectedPosition is the selection kept for it.
     */
    public void setMode(CategoryAdapter.Mode mode, int selectedPosition) {
        this.mode = mode;
        // selectedMode is not changed here. The highlight therefore appears only if the new mode
        // matches the category of the last choice.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public CategoryAdapter.Mode getMode() {
        return mode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Records the chosen preset (position in mode) and asks the list to scroll to it.
     */
    public void setSelectedFilter(int position, CategoryAdapter.Mode mode) {
        this.selectedPosition = position;
        this.selectedMode = mode;
        notifyDataSetChanged();
        // A negative position clears the selection without a scroll request.
        if (position >= 0 && listener != null) {
            listener.onScrollRequested(position);
        }
    }

    /**
     * Name of the selected preset in the shown category, or null with no selection.
     */
    public String getSelectedFilterName() {
        String[] names = FilterManager.names(mode);
        return selectedPosition >= 0 && selectedPosition < names.length ? names[selectedPosition] : null;
    }

    @Override
    public int getItemCount() {
        return FilterManager.names(mode).length;
    }

    @Override
    public ItemViews.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViews.Holder(ItemViews.create(parent, itemWidth));
    }

    @Override
    public void onBindViewHolder(ItemViews.Holder holder, int position) {
        // A row is highlighted only when both the category and the position match the stored
        // choice.
        ItemViews.bind(holder.view, FilterManager.names(mode)[position], thumb, mode == selectedMode && position == selectedPosition);
        holder.view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap moves the selection into the shown category. The name sent on is the one drawn
            // at pos in that category.
            selectedPosition = pos;
            selectedMode = mode;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(FilterManager.names(mode)[pos], pos, mode);
            }
        });
    }
}
