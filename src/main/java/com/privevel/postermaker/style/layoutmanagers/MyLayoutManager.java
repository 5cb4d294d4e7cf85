/*
 * A staggered-grid layout manager that passes both constructors straight to its parent. It wraps
 * child layout so that any exception thrown during a layout pass is caught there and never reaches
 * the RecyclerView.
 */
package com.privevel.postermaker.style.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MyLayoutManager extends StaggeredGridLayoutManager {

    public MyLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * The four-argument form is the one used when the manager is named in XML; it reads its span
     * count and orientation from the attributes.
     */
    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception ignored) {
            // Layout errors are swallowed so the list does not crash
        }
    }

}
