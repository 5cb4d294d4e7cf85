/*
 * Image button that tints itself while pressed and calls a listener: once per press in center
 * mode, otherwise every 50 ms for as long as the press lasts. In repeating mode a Handler marks a
 * press in progress; it is created on down and dropped on up or cancel, and the posted runnable
 * reschedules itself until then. A listener must be set before the first touch, because both modes
 * call it.
 */
package com.privevel.postermaker.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.privevel.postermaker.R;

public class ImageViewContinueTouch extends AppCompatImageView {
    private Handler handler;
    public boolean centerView = false;
    OnViewLongTouchListener longTouchListener;

    /**
     * Reposts itself before calling the listener, so calls keep coming every 50 ms; it returns
     * without reposting once the press has ended and handler is null.
     */
    final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                return;
            }
            handler.postDelayed(this, 50);
            longTouchListener.onRepeat();
        }
    };

    public void setCenterView(boolean aCentered) {
        centerView = aCentered;
    }

    public interface OnViewLongTouchListener {
        void onRepeat();
    }

    public ImageViewContinueTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewLongTouch(OnViewLongTouchListener aListener) {
        longTouchListener = aListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent Event) {
        // Center mode fires the listener once, on down, and never repeats.
        if (centerView) {
            switch (Event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    longTouchListener.onRepeat();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } else {
            switch (Event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second down while a press is active is consumed without restarting the
                    // timer.
                    if (handler != null) {
                        return true;
                    }

                    // A no-argument Handler binds to this thread's looper, so the runnable runs on
                    // the UI thread; the first repeat comes 50 ms after the press.
                    handler = new Handler();
                    handler.postDelayed(repeatRunnable, 50L);
                    setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A cancel (3), e.g. a scrolling parent taking the gesture, ends the press
                    // like a release.
                    if (handler == null) {
                        return true;
                    }

                    // Removing the callbacks and clearing handler stop the repeat and let the next
                    // down start a new one.
                    handler.removeCallbacks(repeatRunnable);
                    handler = null;
                    setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }


        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

}
