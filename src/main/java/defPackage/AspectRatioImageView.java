/*
 * Reports a measured size that keeps a given aspect ratio inside the box the parent offers,
 * shrinking whichever side is too long. Until setAspectRatio is called, it reports the spec sizes
 * unchanged.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belsaren.quanodor.free.model.AspectRatio;

public class AspectRatioImageView extends AppCompatImageView {

    private AspectRatio aspectRatio = null;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio == null) {
            throw new IllegalArgumentException("Aspect ratio can not be null");
        }
        this.aspectRatio = aspectRatio;
        // requestLayout makes onMeasure run again so the new ratio takes effect.
        requestLayout();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With a ratio of 16:9 and a 900x900 spec, 900 < 900*16/9 = 1600, so the height becomes
        // 900*9/16 = 506 (integer division) and the width stays 900. A spec of 1600x500 takes the
        // other branch, and the width becomes 500*16/9 = 888.
        if (aspectRatio != null && originalWidth < originalHeight * aspectRatio.getX() / aspectRatio.getY()) {
            originalHeight = originalWidth * aspectRatio.getY() / aspectRatio.getX();
        } else if (aspectRatio != null){
            originalWidth = originalHeight * aspectRatio.getX() / aspectRatio.getY();
        }

        setMeasuredDimension(originalWidth, originalHeight);
    }
}
