package com.belsaren.quanodor.free.widget;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/** Plays an animation of the app's assets in a loop. */
public class LottieUtils {

    public static void loadAnimation(LottieAnimationView view, String assetName) {
        if (view == null) {
            return;
        }
        view.setAnimation(assetName);
        view.setRepeatCount(LottieDrawable.INFINITE);
        view.playAnimation();
    }
}
