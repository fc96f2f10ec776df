package defPackage;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/** The face-scan animation of the grow-old page (two steps, each a Lottie animation of the app's assets). */
public class FaceScanAnimationView extends LottieAnimationView {

    public FaceScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
