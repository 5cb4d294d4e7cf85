/*
 * Paints a faint divider line across the list's padded width above selected rows. The constructor
 * loads and dims the drawable once, and onDraw moves that one drawable to each visible child on
 * every frame.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.style.AppDrawables;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, AppDrawables.divider);
        if (this.divider != null) {
            // Alpha 30 out of 255 leaves the line about 12 percent opaque.
            this.divider.setAlpha(30);
        }
    }

    // Draws the divider at the top of every child tagged "0".
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int paddingLeft = recyclerView.getPaddingLeft();
        // The right edge stops at the right padding, so the line spans the content width and not
        // the full view.
        int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt.getTag().toString().equals("0")) {
                // Subtracting the top margin puts the line above the margin gap. A child at top
                // 120 with margin 8 gets bounds from 112 to 112 plus the drawable's intrinsic
                // height.
                int top = childAt.getTop() - ((RecyclerView.LayoutParams) childAt.getLayoutParams()).topMargin;
                this.divider.setBounds(paddingLeft, top, width, this.divider.getIntrinsicHeight() + top);
                this.divider.draw(canvas);
            }
        }
    }

}
