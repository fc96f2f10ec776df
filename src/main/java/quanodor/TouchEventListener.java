/*
 * Contract for objects that take a touch MotionEvent and return a boolean.
 */
package quanodor;

import android.view.MotionEvent;

public interface TouchEventListener {

    boolean handleTouch(MotionEvent event);
}
