/*
 * Builds the cells of the category, preset and texture lists. create makes a one-line centred
 * TextView of a fixed width and bind fills it. Holder keeps the view typed, so adapters need no
 * cast when binding.
 */
package filters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row view the filter panels' lists share: a label with an optional picture above it, framed
 * when selected.
 */
final class ItemViews {

    private ItemViews() {
    }

    static TextView create(ViewGroup parent, int width) {
        TextView view = new TextView(parent.getContext());
        // The width is fixed by the adapter and the height fills the list, so the cells line up
        // evenly.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(12f);
        view.setMaxLines(1);
        return view;
    }

    static void bind(TextView view, String label, Drawable picture, boolean selected) {
        view.setText(label);
        // A null picture clears any top drawable left on a recycled view.
        view.setCompoundDrawablesWithIntrinsicBounds(null, picture, null, null);
        // Selected cells get a light blue fill and the others are set back to transparent, so
        // recycled views never keep a stale highlight.
        view.setBackgroundColor(selected ? Color.parseColor("#FFBBDEFB") : Color.TRANSPARENT);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView view;

        Holder(TextView view) {
            super(view);
            this.view = view;
        }
    }
}
