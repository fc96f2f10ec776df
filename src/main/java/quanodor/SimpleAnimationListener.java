package quanodor;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so a listener overrides only what it uses.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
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
