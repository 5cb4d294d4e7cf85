/*
 * Replaces the smooth scroll with a scroller that places the target by snapType rather than by the
 * request's own preference. Each call builds a fresh scroller that reads the four fields when its
 * callbacks run, so a setter change also reaches a scroll already under way.
 */
package com.privevel.smoothscroller;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import scroller.SnapType;

/**
 * A LinearLayoutManager whose smooth scrolls seek the target for seekDuration ms and then settle
 * it at the snap type's place over snapDuration ms with the snap interpolator.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Defaults: snap to the start, 500 ms for both phases, decelerating snap.
     */
    private SnapType snapType = SnapType.START;
    private int seekDuration = 500;
    private int snapDuration = 500;
    private Interpolator snapInterpolator = new DecelerateInterpolator();

    public SnappyLinearLayoutManager(Context context) {
        super(context);
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    public void setSeekDuration(int seekDuration) {
        this.seekDuration = seekDuration;
    }

    public void setSnapDuration(int snapDuration) {
        this.snapDuration = snapDuration;
    }

    public void setSnapInterpolator(Interpolator snapInterpolator) {
        this.snapInterpolator = snapInterpolator;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int dx = calculateDxToMakeVisible(targetView, SNAP_TO_START);
                int dy = calculateDyToMakeVisible(targetView, SNAP_TO_START);
                // calculateDtToFit below ignores the SNAP_TO_START passed above; the distances are
                // negated because they move the view, not the list. A target already in place
                // gives 0 and 0, so no snap phase runs.
                if (dx != 0 || dy != 0) action.update(-dx, -dy, snapDuration, snapInterpolator);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                switch (snapType) {
                    case CENTER:
                        // Example: box 0..1000 and view 100..300 give 500 - 200 = 300 for CENTER,
                        // 1000 - 300 = 700 for END, and 0 - 100 = -100 for START.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    case END:
                        return boxEnd - viewEnd;
                    default:
                        return boxStart - viewStart;
                }
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps the seek phase: a long jump still takes at most seekDuration ms, while a
                // short one keeps its shorter time.
                return Math.min(seekDuration, super.calculateTimeForScrolling(dx));
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
