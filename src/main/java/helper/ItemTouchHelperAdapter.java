/*
 * Declares the callbacks a list adapter implements so that a drag or swipe helper can reorder or
 * remove its rows by position.
 */
package helper;

/**
 * An adapter whose rows ItemTouchHelper can move and dismiss.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
