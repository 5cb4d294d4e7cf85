/*
 * A staggered-grid layout manager that lays out children as its parent does, but catches any
 * Exception thrown during a layout pass so the pass ends without it propagating.
 */
package com.privevel.postermaker.item.decoration;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MyLayoutManager extends StaggeredGridLayoutManager {
    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception ignored) {
            // Exceptions thrown while laying out children are ignored.
        }
    }

    /**
     * Builds the grid in code from a span count and orientation, without reading XML attributes.
     */
    public MyLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
