/*
 * Shows seven frame-side options as tappable icon cards, mapping each option value to a drawable
 * and a rotation. A tap records the row in selectedPosition and passes both the option value and
 * the row index to the listener. The selection is drawn as a card stroke at bind time, so
 * setSelectedPosition posts rebinds of the old and new rows to move the stroke.
 */
package ui.adapters;

import com.google.android.material.color.MaterialColors;
import com.privevel.postermaker.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.privevel.postermaker.style.extensions.AppUtils;

import java.util.ArrayList;

public class AlignmentAdapter extends RecyclerView.Adapter<AlignmentAdapter.ItemViewHolder> {

    /**
     * Option values 0 through 6 are added in order, so each value currently equals its row
     * position.
     */
    private final ArrayList<Integer> options = new ArrayList<>();
    /**
     * -1 (the same as RecyclerView.NO_POSITION) means no row is selected.
     */
    private int selectedPosition = -1;
    
    private final OnItemSelectedListener listener;
    private final int strokeWidth;

    public AlignmentAdapter(Context context, OnItemSelectedListener listener) {
        this.strokeWidth = AppUtils.dpToPx(context, 2f);
        options.add(0);
        options.add(1);
        options.add(2);
        options.add(3);
        options.add(4);
        options.add(5);
        options.add(6);
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alignment, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Falls back to mid-grey when the themed option_icon_color lookup throws, so a failed theme
     * lookup does not break binding.
     */
    private int resolveIconColor(ImageView imageView) {
        try {
            return MaterialColors.getColor(imageView, R.attr.option_icon_color, Color.parseColor("#7f7f7f"));
        } catch (Exception e) {
            return Color.parseColor("#7f7f7f");
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {

        // Stroke and tint are reset on every bind because holders are recycled; only the selected
        // row gets the stroke.
        holder.card.setStrokeWidth(selectedPosition != -1 && selectedPosition == position ? strokeWidth : 0);
        holder.icon.setColorFilter(resolveIconColor(holder.icon));
        // Values 1 to 4 rotate the one-side drawable to 180, 0, 270 and 90 degrees; values 5 and 6
        // show the both-sides drawable at 0 and 90 degrees.
        switch (options.get(position)) {
            case 1:
                holder.icon.setRotation(180);
                holder.icon.setImageResource(R.drawable.ic_frame_one_side);
                break;
            case 2:
                holder.icon.setRotation(0);
                holder.icon.setImageResource(R.drawable.ic_frame_one_side);
                break;
            case 3:
                holder.icon.setRotation(270);
                holder.icon.setImageResource(R.drawable.ic_frame_one_side);
                break;
            case 4:
                holder.icon.setRotation(90);
                holder.icon.setImageResource(R.drawable.ic_frame_one_side);
                break;
            // Value 0 clears the tint and stroke set above, so the none option never shows a
            // highlight, even while it is selected.
            case 0:
                holder.icon.setColorFilter(null);
                holder.card.setStrokeWidth(0);
                holder.icon.setRotation(0);
                holder.icon.setImageResource(R.drawable.ic_frame_none);
                break;
            case 5:
                holder.icon.setRotation(0);
                holder.icon.setImageResource(R.drawable.ic_frame_both_sides);
                break;
            case 6:
                holder.icon.setRotation(90);
                holder.icon.setImageResource(R.drawable.ic_frame_both_sides);
                break;
            default:
                break;
        }

        // The lambda keeps the bind-time position, and the click handler checks that the holder is
        // still attached before using it.
        holder.itemView.setOnClickListener(resetListener -> onItemClicked(holder, position, resetListener));
    }

    private void onItemClicked(ItemViewHolder holder, int position, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // With no listener, a tap does not change the selection either.
            if (listener != null) {
                setSelectedPosition(position);
                listener.onPositionChosen(options.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private void refreshDeselected(int position) {
        notifyItemChanged(position);
    }

    private void refreshSelected(int position) {
        notifyItemChanged(position);
    }

    /**
     * Needs a selection: while selectedPosition is -1, options.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public int getSelectedValue() {
        return options.get(getSelectedPosition());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Both refreshes are posted, so they run after this method returns, when selectedPosition
     * already holds the new value: the old row rebinds without a stroke and the new one with it.
     * new Handler() uses the calling thread's Looper, so call this from a thread that has one,
     * such as the UI thread.
     */
    public void setSelectedPosition(int selectedPosition) {
        int previouslySelectedPosition = this.selectedPosition;
        this.selectedPosition = RecyclerView.NO_POSITION;
        new Handler().post(() -> refreshDeselected(previouslySelectedPosition));
        this.selectedPosition = selectedPosition;
        new Handler().post(() -> refreshSelected(selectedPosition));
    }

    /**
     * value is the entry from options; position is its row index.
     */
    public interface OnItemSelectedListener {
        void onPositionChosen(int value, int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        MaterialCardView card;

        ItemViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.item_card);
            icon = itemView.findViewById(R.id.option_icon);
        }
    }
}
