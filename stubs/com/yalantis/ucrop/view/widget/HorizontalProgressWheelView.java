// Stand-in for uCrop's HorizontalProgressWheelView: a ruler whose horizontal drags are reported as scroll deltas.
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalProgressWheelView extends View {
    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    private ScrollingListener listener;
    private float lastX;
    private float totalDistance;
    private boolean scrolling;

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = 10 * density;
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.GRAY);
        middlePaint.setStrokeWidth(3 * density);
        middlePaint.setColor(Color.GRAY);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    public void setProgressLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setMiddleLineColor(int color) {
        middlePaint.setColor(color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getX() - lastX;
                if (distance != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        if (listener != null) listener.onScrollStart();
                    }
                    totalDistance -= distance;
                    lastX = event.getX();
                    invalidate();
                    if (listener != null) listener.onScroll(-distance, totalDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    if (listener != null) listener.onScrollEnd();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float offset = -totalDistance % spacing;
        if (offset < 0) offset += spacing;
        float h = getHeight();
        for (float x = offset; x < getWidth(); x += spacing) {
            canvas.drawLine(x, h / 4, x, h * 3 / 4, linePaint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, middlePaint);
    }
}
