/*
 * Empty default hook that a reorderable list's row calls when its drag handle is pressed.
 * Subclasses override it to begin the drag.
 */
package touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row of a reorderable list asks to be dragged (its handle was pressed). Subclasses
 * start the drag on their ItemTouchHelper.
 */
public class BaseItemCallback {
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, int position) {
    }
}
