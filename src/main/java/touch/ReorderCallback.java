/*
 * Lets a list be reordered only by dragging vertically. Each step goes to the listener as a pair
 * of binding-adapter positions. Long press and swipe are both off, so a drag only begins when
 * other code calls the helper's startDrag, and onSwiped is never reached.
 */
package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback of a reorderable list: rows move up and down, each step reported to the
 * listener. Drags start only from a row's handle (BaseItemCallback), not on long press; no swipe.
 */
public class ReorderCallback extends ItemTouchHelper.Callback {

    public interface Listener {
        void onItemMove(int fromPosition, int toPosition);
    }

    private final Listener listener;

    public ReorderCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no row can be swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Binding-adapter positions are counted within this row's own adapter. This matters when
        // that adapter is one of several joined in a ConcatAdapter.
        listener.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
