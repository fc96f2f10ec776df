/*
 * A sequential transition set: views fade out, then bounds change, then views fade in, each step
 * waiting for the one before.
 */
package com.transitionseverywhere;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class a extends TransitionSet {
    public a() {
        init();
    }

    private void init() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
