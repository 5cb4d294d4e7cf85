/*
 * Lists the fixed overlay choices in OVERLAYS, each with a swatch: colour entries draw as their
 * colour and drawable entries as the named drawable. A tap records the position, redraws, and
 * sends the entry's value and type to the listener. The listener decides whether to treat the
 * value as a colour or a drawable name. getType and getValue let the host look up an entry for a
 * saved position.
 */
package filters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import colors.ColorItem;

/**
 * The overlays laid over the background: entry 0 is none (a clear colour), then a dark veil
 * (DRAWABLE_TRANSPARENT), colours and drawables. A value is a hex colour or a drawable name.
 */
public class OverlayAdapter extends RecyclerView.Adapter<ItemViews.Holder> {

    public interface OnSelectListener {
        void onSelected(String value, int position, ColorItem.Type type);
    }

    /**
     * Stored selections are positions into this array, so its order matters. The
     * DRAWABLE_TRANSPARENT entry is drawn here as its #000000 colour.
     */
    static final ColorItem[] OVERLAYS = {
            new ColorItem(ColorItem.Type.COLOR, "#00000000"),
            new ColorItem(ColorItem.Type.DRAWABLE_TRANSPARENT, "#000000"),
            new ColorItem(ColorItem.Type.COLOR, "#FFFFFF"),
            new ColorItem(ColorItem.Type.COLOR, "#F44336"),
            new ColorItem(ColorItem.Type.COLOR, "#2196F3"),
            new ColorItem(ColorItem.Type.COLOR, "#FFC107"),
            new ColorItem(ColorItem.Type.DRAWABLE, "overlay_sunset"),
            new ColorItem(ColorItem.Type.DRAWABLE, "overlay_sky"),
    };

    private final Context context;
    private final int itemWidth;
    private int selectedPosition = 0;
    private OnSelectListener listener;

    public OverlayAdapter(Context context) {
        this.context = context.getApplicationContext();
        // Cells are 56 dp wide and swatches are drawn at half that, 28 dp.
        this.itemWidth = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * There is no range check, and getType and getValue assume the position lies within OVERLAYS.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ColorItem.Type getType(int position) {
        return OVERLAYS[position].type;
    }

    public String getValue(int position) {
        return OVERLAYS[position].value;
    }

    @Override
    public int getItemCount() {
        return OVERLAYS.length;
    }

    @Override
    public ItemViews.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViews.Holder(ItemViews.create(parent, itemWidth));
    }

    @Override
    public void onBindViewHolder(ItemViews.Holder holder, int position) {
        ColorItem item = OVERLAYS[position];
        // Every type other than DRAWABLE is parsed as a colour, DRAWABLE_TRANSPARENT included.
        Drawable picture = item.type == ColorItem.Type.DRAWABLE
                ? ContextCompat.getDrawable(context, context.getResources().getIdentifier(item.value, "drawable", context.getPackageName()))
                : new ColorDrawable(Color.parseColor(item.value));
        // setCompoundDrawables uses the bounds as set, so the swatch must be sized here. For
        // example, at density 3 a cell is 168 px and the swatch 84 by 84.
        picture.setBounds(0, 0, itemWidth / 2, itemWidth / 2);
        holder.view.setCompoundDrawables(null, picture, null, null);
        // Only the first entry has a label; the rest are shown by their swatch alone.
        holder.view.setText(position == 0 ? "None" : "");
        // This is the same highlight ItemViews.bind uses, applied by hand because this adapter
        // sets its picture itself.
        holder.view.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFBBDEFB") : Color.TRANSPARENT);
        holder.view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onSelected(OVERLAYS[pos].value, pos, OVERLAYS[pos].type);
            }
        });
    }
}
