/*
 * Turns ItemTouchHelper gestures into adapter calls. Each drag step over another row becomes
 * onItemMove with the two adapter positions, and a horizontal swipe becomes onItemDismiss. The
 * helper reads the two flags through isLongPressDragEnabled and isItemViewSwipeEnabled, so the
 * setters change how later gestures behave. Rows that implement ItemTouchHelperViewHolder are told
 * when a gesture picks them up and again when it is released.
 */
package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import helper.ItemTouchHelperAdapter;
import helper.ItemTouchHelperViewHolder;

/**
 * ItemTouchHelper callback for the layer list: vertical moves go to the adapter one step at a time,
 * a swipe dismisses the row. Long-press drag and swipe can each be switched off.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private boolean dragEnabled = true;
    private boolean swipeEnabled = true;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down are the drag directions, and start and end are the swipe directions,
        // mirrored in right-to-left layouts. The same flags apply to every row.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells the helper that the adapter moved the row, so the drag goes on from
        // the target's position.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE is sent when a gesture ends, so only the start of a drag or swipe reaches
        // onItemSelected. The end is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        // The helper's own bookkeeping for the selection change still runs after the row has been
        // told.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper resets the row's view first, and only then does the row get onItemClear.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
