// Stand-in for the unpublished CircleRecyclerView2 ruler widget: a horizontal RecyclerView that reports each tick passed.
package me.khrystal.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An endless horizontal ruler. Each time the ruler moves by one item the listener gets the
 * direction (dx > 0 forward) and whether the move came from the step buttons (manual scroll).
 */
public class CircleRecyclerView2 extends RecyclerView {

    /** Changes a child's look by its distance from the centre. */
    public interface ViewMode {
        void applyToView(View child, RecyclerView parent);
    }

    /** Children shrink horizontally towards the ends. */
    public static class ScaleXViewMode implements ViewMode {
        @Override
        public void applyToView(View child, RecyclerView parent) {
            float half = parent.getWidth() / 2f;
            if (half <= 0) {
                return;
            }
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - half);
            child.setScaleX(Math.max(0.3f, 1f - distance / half * 0.7f));
        }
    }

    /** Told once per item the ruler passes. */
    public static class OnCircleScrollListener {
        public void onScroll(int dx, int dy, boolean manual) {
        }
    }

    private ViewMode viewMode;
    private boolean needLoop;
    private boolean manualScroll;
    private int pending;
    private OnCircleScrollListener listener;
    private LinearSnapHelper snapHelper;

    public CircleRecyclerView2(Context context) {
        super(context);
    }

    public CircleRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setNeedCenterForce(boolean needCenterForce) {
        if (needCenterForce && snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(this);
        } else if (!needCenterForce && snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
    }

    /**
     * With an endless adapter, starts in its middle so the ruler can move both ways.
     */
    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    public void setOnCircleScrollListener(OnCircleScrollListener listener) {
        this.listener = listener;
    }

    public void setManualScroll(boolean manualScroll) {
        this.manualScroll = manualScroll;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (needLoop && adapter != null) {
            scrollToPosition(adapter.getItemCount() / 2);
        }
    }

    /** One item forward (the "+" button). */
    public void scrollForward() {
        scrollBy(itemWidth(), 0);
    }

    /** One item back (the "-" button). */
    public void scrollBackward() {
        scrollBy(-itemWidth(), 0);
    }

    private int itemWidth() {
        return getChildCount() > 0 ? Math.max(1, getChildAt(0).getWidth()) : 1;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (viewMode != null) {
            for (int i = 0; i < getChildCount(); i++) {
                viewMode.applyToView(getChildAt(i), this);
            }
        }
        pending += dx;
        int step = itemWidth();
        while (Math.abs(pending) >= step) {
            int direction = pending > 0 ? 1 : -1;
            pending -= direction * step;
            if (listener != null) {
                listener.onScroll(direction, 0, manualScroll);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            manualScroll = false;
        }
    }
}
