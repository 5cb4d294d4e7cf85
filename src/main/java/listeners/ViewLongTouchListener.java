/*
 * A single method with no arguments, so a lambda can serve as the listener.
 */
package listeners;

/**
 * Called over and over while a repeat button (ImageViewContinueTouch) is held.
 */
public interface ViewLongTouchListener {

    void onLongTouch();
}
