/*
 * Registers itself on the given view's layout observer as soon as it is built, and on every global
 * layout compares the root view's height with the bottom of the visible window frame. Only a
 * change between shown and hidden reaches the listeners. destroy unregisters it and drops the
 * listeners.
 */
package quanodor;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's content view and tells its listeners when the soft keyboard comes up (the
 * visible frame loses more than a sixth of the screen height) and when it goes away.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide();
    }

    private final View rootView;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    private final Rect visibleFrame = new Rect();
    private boolean keyboardShown;

    public KeyboardHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listeners.clear();
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visibleFrame.bottom;
        // Example: root height 2400 and frame bottom 1500 give 900, which is more than 2400 / 6 =
        // 400, so the keyboard is shown. A height of 0 (before the first layout) always counts as
        // hidden.
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 6;
        // keyboardShown starts false, so a first layout without a keyboard tells nobody, and
        // repeated layouts in the same state send nothing.
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        // Loops over a copy, so a listener may add or remove listeners from inside its callback.
        for (KeyboardListener listener : new ArrayList<>(listeners)) {
            if (shown) {
                listener.onKeyboardShow(keyboardHeight);
            } else {
                listener.onKeyboardHide();
            }
        }
    }
}
