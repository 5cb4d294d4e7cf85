/*
 * Builds ruler cells in code, with no layout file. Each cell is a fixed-width frame holding one
 * centred dark grey bar, and binding only sets the bar's size. Because the count is
 * Integer.MAX_VALUE, the list practically never runs out of positions going forward.
 */
package rotation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ticks of the endless ruler (rotation and size panels): a thin mark per step, a long one
 * every fifth. The count is effectively endless so the ruler can turn either way.
 */
public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int tickWidth;

    public CircleAdapter(Context context) {
        // 12dp converted to pixels, for example 24 px at density 2; this is each cell's width and
        // so one ruler step.
        this.tickWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(tickWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        View mark = new View(parent.getContext());
        mark.setBackgroundColor(Color.DKGRAY);
        cell.addView(mark);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View mark = ((FrameLayout) holder.itemView).getChildAt(0);
        // Every fifth position (0, 5, 10, and so on) gets a 32dp bar and the rest get 16dp. The
        // bar is a sixth of the cell wide and at least 1 px, so a 24 px cell gets a 4 px bar.
        int height = (int) (holder.itemView.getResources().getDisplayMetrics().density * (position % 5 == 0 ? 32 : 16));
        mark.setLayoutParams(new FrameLayout.LayoutParams(Math.max(1, tickWidth / 6), height, Gravity.CENTER));
    }
}
