/*
 * A Material button that reports presses to a ViewLongTouchListener in one of two modes, chosen by
 * centerView. In centre mode each press calls the listener once, on down. In the other mode a
 * Handler calls it every 50 ms, starting 50 ms after down, until up or cancel. The icon takes the
 * theme's primary colour while pressed and its on-surface colour otherwise, and a listener must be
 * set before the first touch.
 */
package com.privevel.postermaker.style.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.privevel.postermaker.R;

import listeners.ViewLongTouchListener;

public class ImageViewContinueTouch extends MaterialButton {
    public boolean centerView;
    ViewLongTouchListener longTouchListener;
    /**
     * Non-null exactly while a repeating press is active; the runnable also checks it as a stop
     * flag.
     */
    private Handler repeatHandler;
    final Runnable repeatRunnable;

    public ImageViewContinueTouch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.centerView = false;
        // Repeats the callback every 50 ms while the button is held
        this.repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (ImageViewContinueTouch.this.repeatHandler != null) {
                    // Reposts itself before calling the listener, so the next tick is already
                    // queued when the callback runs.
                    ImageViewContinueTouch.this.repeatHandler.postDelayed(this, 50L);
                    ImageViewContinueTouch.this.longTouchListener.onLongTouch();
                }
            }
        };
        resetIconColor();
    }

    /**
     * Resolves a theme colour attribute. A fixed fallback is used when the attribute is absent or
     * resolution throws.
     */
    private int resolveIconColor(int attrId) {
        try {
            return MaterialColors.getColor(this, attrId, Color.parseColor("#7f7f7f"));
        } catch (Exception ignored) {
            return Color.parseColor("#7f7f7f");
        }
    }

    void resetIconColor() {
        getIcon().setColorFilter(resolveIconColor(R.attr.colorOnSurface), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Centre mode fires once per press and sets up no repetition.
        if (this.centerView) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                getIcon().setColorFilter(resolveIconColor(R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
                this.longTouchListener.onLongTouch();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getIcon().setColorFilter(resolveIconColor(R.attr.colorOnSurface), PorterDuff.Mode.SRC_IN);
            }
        } else {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A second down while a loop is running is ignored, so only one loop ever runs.
                if (this.repeatHandler != null) {
                    return true;
                }
                this.repeatHandler = new Handler();
                this.repeatHandler.postDelayed(this.repeatRunnable, 50L);
                getIcon().setColorFilter(resolveIconColor(R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A cancel (3), e.g. a scrolling parent taking the gesture, ends the press like a
                // release.
                if (this.repeatHandler == null) {
                    return true;
                }
                this.repeatHandler.removeCallbacks(this.repeatRunnable);
                this.repeatHandler = null;
                getIcon().setColorFilter(resolveIconColor(R.attr.colorOnSurface), PorterDuff.Mode.SRC_IN);
            }
        }
        // Every event is consumed here and never passed to the button's own handling, so ordinary
        // click listeners are not triggered by touches.
        return true;
    }

    public void setCenterView(boolean centerView) {
        this.centerView = centerView;
    }

    public void setViewLongTouch(ViewLongTouchListener listener) {
        this.longTouchListener = listener;
    }
}
