package views;

import android.content.Context;
import android.util.AttributeSet;

import com.fennomex.camera.lite.ad.R;

/**
 * Large native ad card: the small card's behaviour with a media area above the text.
 */
public class LargeAdView extends ShotSmallAdView {
    public LargeAdView(Context context) {
        this(context, null);
    }

    public LargeAdView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.ad_large_view);
    }
}
