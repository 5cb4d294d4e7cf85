/*
 * Lets an anonymous subclass supply just one Animation callback. The other two stay no-ops, so
 * nothing runs at start, end or repeat unless a subclass overrides it.
 */
package listeners;

import android.view.animation.Animation;

/** An AnimationListener whose callbacks do nothing; override the ones needed. */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
