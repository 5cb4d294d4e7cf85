/*
 * A single call to attach sets the layout manager, attaches the SnapHelper, and adds a scroll
 * listener plus a touch listener that feeds a GestureDetector. Scroll steps become onScrolling and
 * a return to idle becomes onSnapped. A single tap on a child becomes onItemClicked with that
 * child's adapter position. getSnapView and getSnapPosition ask the given SnapHelper which child
 * it would settle on, so they need the same helper that was attached.
 */
package snap;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/** Attaches a SnapHelper to a list and reports scrolling, the settled (snapped) item and item taps. */
public abstract class SnapScrollHelper {
    public enum Behavior {
        /** onScrolling is called on every scroll step, onSnapped once the list comes to rest. */
        NOTIFY_ON_SCROLL
    }

    public interface OnSnapListener {
        void onScrolling();

        void onSnapped();

        void onItemClicked(int position, View view);
    }

    public static void attach(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, SnapHelper snapHelper,
                              Behavior behavior, OnSnapListener listener) {
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Zero deltas, which a layout pass can report, are not passed on as scrolling.
                if (dx != 0 || dy != 0) listener.onScrolling();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Fires on every return to idle, whether the scroll came from a drag, a fling or
                // code.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) listener.onSnapped();
            }
        });
        GestureDetector taps = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Taps on a gap between children, or on a child with no adapter position yet, are
                // ignored.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) listener.onItemClicked(position, child);
                // Returning false consumes nothing; the detector only observes.
                return false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                taps.onTouchEvent(e);
                // Never intercepts, so scrolling and the children's own touch handling keep
                // working while the detector watches the same events.
                return false;
            }
        });
    }

    public static View getSnapView(SnapHelper snapHelper, RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Null when no layout manager is set, or when the SnapHelper finds no child to settle on.
        return layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
    }

    public static int getSnapPosition(SnapHelper snapHelper, RecyclerView recyclerView) {
        View view = getSnapView(snapHelper, recyclerView);
        // NO_POSITION (-1) when there is no snap view.
        return view == null ? RecyclerView.NO_POSITION : recyclerView.getLayoutManager().getPosition(view);
    }
}
