package quanodor;

import android.graphics.RectF;

/** Told where the image is displayed after the view's image matrix changed. */
public interface MatrixChangeListener {
    void onMatrixChanged(RectF displayRect);
}
