/*
 * Two no-argument callbacks that bracket one pickup of the row: onItemSelected when it starts,
 * onItemClear when it ends.
 */
package helper;

/**
 * A row told when ItemTouchHelper picks it up and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
