/*
 * Shows each texture in TEXTURES as a cell with its drawable and a short label, plus a None cell.
 * A tap stores the position, redraws, and gives the listener the drawable name (null for None) and
 * the position. These are the same pair that FilterManager.applyTexture accepts.
 */
package filters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The textures that can be blended over the background; entry 0 is "none". A value is a drawable
 * name.
 */
public class TextureAdapter extends RecyclerView.Adapter<ItemViews.Holder> {

    public interface OnItemSelected {
        void onItemSelected(String texture, int position);
    }

    /**
     * Index 0 is null for no texture. The other entries share the eight-character prefix texture_,
     * which the label removes.
     */
    static final String[] TEXTURES = {null, "texture_paper", "texture_grunge", "texture_light"};

    private final Context context;
    private final int itemWidth;
    private int selectedPosition = 0;
    private OnItemSelected listener;

    public TextureAdapter(Context context) {
        this.context = context.getApplicationContext();
        // Cells are 72 dp wide; at density 2.0 that is 144 px.
        this.itemWidth = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemSelected(OnItemSelected listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedTexture() {
        // A position out of range reads as no texture instead of throwing.
        return selectedPosition >= 0 && selectedPosition < TEXTURES.length ? TEXTURES[selectedPosition] : null;
    }

    @Override
    public int getItemCount() {
        return TEXTURES.length;
    }

    @Override
    public ItemViews.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViews.Holder(ItemViews.create(parent, itemWidth));
    }

    @Override
    public void onBindViewHolder(ItemViews.Holder holder, int position) {
        String texture = TEXTURES[position];
        // The label drops the first 8 characters, so texture_grunge shows as grunge. The None cell
        // gets no picture.
        ItemViews.bind(holder.view, texture == null ? "None" : texture.substring(8),
                texture == null ? null : ContextCompat.getDrawable(context, context.getResources().getIdentifier(texture, "drawable", context.getPackageName())),
                position == selectedPosition);
        holder.view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onItemSelected(TEXTURES[pos], pos);
            }
        });
    }
}
