/*
 * Shows itself as a full-screen translucent overlay window through WindowManager and removes
 * itself again, optionally with animations. Subclasses supply the content view and an onHidden
 * hook, and may override the layout parameters and the show and hide animators. The showing flag
 * makes show and hide each act only once per cycle. Removal runs onHidden first, then detaches the
 * window, then notifies the dismiss listener.
 */
package quanodor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class FloatingWindowView extends FrameLayout {
    protected WindowManager windowManager;
    protected View contentView;
    protected WindowManager.LayoutParams layoutParams;
    private Animator showAnimator;
    private Animator hideAnimator;
    private boolean showing;
    private DismissListener dismissListener;

    @SuppressWarnings("all")
    protected FloatingWindowView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected abstract View createContentView();

    protected abstract void onHidden();

    /**
     * Sets showing before doing any work, so repeated calls return early. The content is attached
     * to this frame before the frame itself is added to the window. Any exception in this sequence
     * is swallowed.
     */
    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        try {
            contentView = createContentView();
            if (contentView != null) {
                addView(contentView);
            }
            layoutParams = createLayoutParams();
            windowManager.addView(this, layoutParams);
            showAnimator = createShowAnimator();
            if (showAnimator != null) {
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showAnimator = null;
                    }
                });
                showAnimator.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * dismiss animates out when the subclass supplies a hide animator, while close removes the
     * window at once.
     */
    public void dismiss() {
        hide(true);
    }

    public void close() {
        hide(false);
    }

    /**
     * With anim true, a fresh hide animator is requested and window removal waits for the
     * animation to end. With anim false, or when createHideAnimator returns null, removal happens
     * immediately.
     */
    public void hide(boolean anim) {
        if (!showing) {
            return;
        }
        showing = false;
        if (anim) {
            hideAnimator = createHideAnimator();
        }
        if (hideAnimator != null && anim) {
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideAnimator = null;
                    removeFromWindow();
                }
            });
            hideAnimator.start();
        } else {
            removeFromWindow();
        }
    }

    /**
     * onHidden runs while the view is still attached to the window, and the dismiss listener runs
     * after removal. An exception at any step skips the remaining steps.
     */
    private void removeFromWindow() {
        try {
            onHidden();
            windowManager.removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns parameters for a full-screen, translucent window anchored at the top left with no
     * window animations. TYPE_SYSTEM_ALERT is an overlay type, and Android lets an app add such a
     * window only with the overlay permission.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.windowAnimations = 0;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return params;
    }

    /**
     * Returning null, as here, makes show skip the animation.
     */
    protected AnimatorSet createShowAnimator() {
        return null;
    }

    /**
     * Returning null makes dismiss behave like close.
     */
    protected AnimatorSet createHideAnimator() {
        return null;
    }

    public void setOnDismissListener(DismissListener l) {
        dismissListener = l;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
