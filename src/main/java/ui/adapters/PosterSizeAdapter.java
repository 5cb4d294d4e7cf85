/*
 * Lists poster size presets as cards sized to each preset's aspect ratio and reports a tapped
 * preset's index, width and height to a listener. Each entry is a string of at least four fields
 * joined by " x ": width, height, and a fourth field that either picks a platform icon or is shown
 * as label text. Items come from SizePresets plus one added Story entry, and all layout sizes are
 * dp values converted to pixels once in the constructor.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.SizePresets;
import com.privevel.postermaker.style.extensions.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PosterSizeAdapter extends RecyclerView.Adapter<PosterSizeAdapter.SizeViewHolder> {

    /**
     * Raw list of preset strings; getItems exposes this same list, so outside changes need
     * matching notify calls.
     */
    private ArrayList items;
    private Context context;

    private int maxWidth, maxHeight, gap, bottomMargin, sideMargin, endMargin, selectedPosition;
    private OnSizeClickListener listener;

    public PosterSizeAdapter(Context context, OnSizeClickListener listener) {
        items = new ArrayList();
        this.context = context;
        this.listener = listener;
        maxWidth = AppUtils.dpToPx(context, 100f);
        maxHeight = AppUtils.dpToPx(context, 80f);
        gap = AppUtils.dpToPx(context, 4f);
        bottomMargin = AppUtils.dpToPx(context, 16f);
        sideMargin = AppUtils.dpToPx(context, 8f);
        endMargin = sideMargin;
        selectedPosition = RecyclerView.NO_POSITION;
        items.addAll(Arrays.asList(SizePresets.sizePresets));
        // Inserted after addAll so the Story preset lands second; split on " x " it yields
        // ["1080", "1920", "Story", "Story"], whose fourth field matches no icon case and is shown
        // as the label.
        items.add(1, "1080 x 1920 x Story x Story");
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_size, parent, false));
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(SizeViewHolder holder, int position) {
        // The index comes from getBindingAdapterPosition rather than the position argument, and
        // the click lambda below captures it.
        int index = holder.getBindingAdapterPosition();
        // The separator includes the spaces; an entry with fewer than four fields throws
        // ArrayIndexOutOfBoundsException at sList[3].
        String[] sList = ((String) items.get(index)).split(" x ");

        RecyclerView.LayoutParams data = (RecyclerView.LayoutParams) holder.card.getLayoutParams();
        // fitRatio receives maxHeight before maxWidth; size[0] becomes the card width and size[1]
        // its height.
        double[] size = ViewUtils.fitRatio(maxHeight, maxWidth, Float.parseFloat(sList[0]), Float.parseFloat(sList[1]));
        // Height is floored at 90 raw pixels, not dp, so the floor's effect varies with screen
        // density.
        if (size[1] < 90) {
            size[1] = 90;
        }
        data.width = (int) size[0];
        data.height = (int) size[1];

        // The first card gets an extra half gap on its left and the last card on its right,
        // widening the list's outer edges.
        if (index == 0) {
            data.leftMargin = sideMargin + gap / 2;
        } else {
            data.leftMargin = sideMargin;
        }

        if (index == getItemCount() - 1) {
            data.rightMargin = endMargin + gap / 2;
        } else {
            data.rightMargin = endMargin;
        }

        // Bottom-align the cards by pushing shorter ones down
        data.topMargin = (int) (gap + (maxWidth - size[1]));
        // The top margin above subtracts the card height from maxWidth; at density 1, a 90-pixel
        // card gets 4 + (100 - 90) = 14 pixels.
        data.bottomMargin = bottomMargin;

        // Each bind installs a fresh listener, replacing the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(view -> onItemClicked(index, sList, view));

        // Listed platform keys show their icon and clear the label; any other value shows no icon
        // and its own text, which resets both views a recycled holder may carry.
        switch (sList[3]) {
            case "google":
                holder.icon.setImageResource(R.drawable.ic_size_google);
                holder.label.setText("");
                break;
            case "twitter":
                holder.icon.setImageResource(R.drawable.ic_size_twitter);
                holder.label.setText("");
                break;
            case "facebook":
                holder.icon.setImageResource(R.drawable.ic_size_facebook);
                holder.label.setText("");
                break;
            case "youtube":
                holder.icon.setImageResource(R.drawable.ic_size_youtube);
                holder.label.setText("");
                break;
            case "instagram":
                holder.icon.setImageResource(R.drawable.ic_size_instagram);
                holder.label.setText("");
                break;
            case "pinterest":
                holder.icon.setImageResource(R.drawable.ic_size_pinterest);
                holder.label.setText("");
                break;
            case "snapchat":
                holder.icon.setImageResource(R.drawable.ic_size_snapchat);
                holder.label.setText("");
                break;
            case "linkedin":
                holder.icon.setImageResource(R.drawable.ic_size_linkedin);
                holder.label.setText("");
                break;
            case "E":
                holder.icon.setImageResource(R.drawable.ic_size_email);
                holder.label.setText("");
                break;
            case "phone":
                holder.icon.setImageResource(R.drawable.ic_size_phone);
                holder.label.setText("");
                break;
            default:
                holder.icon.setImageDrawable(null);
                holder.label.setText(sList[3]);
                break;
        }
    }

    /**
     * Width and height go through Integer.parseInt here, so a decimal value that parseFloat
     * accepted during binding throws NumberFormatException on tap.
     */
    private void onItemClicked(int index, String[] sList, View view) {
        selectedPosition = index;
        listener.onSizeClicked(index, Integer.parseInt(sList[0]), Integer.parseInt(sList[1]));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Stores the value only; nothing is redrawn.
     */
    public void setSelectedPosition(int i) {
        selectedPosition = i;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        AppCompatTextView label;
        AppCompatImageView icon;

        SizeViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.item_card);
            label = itemView.findViewById(R.id.item_label);
            icon = itemView.findViewById(R.id.item_image);

        }

    }

    /**
     * wd and ht are the first two preset fields parsed as integers.
     */
    public interface OnSizeClickListener {
        void onSizeClicked(int position, int wd, int ht);
    }

}
