package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** The photo of the camera's result page, fitted to the view; a touch-down can be listened to. */
public class PhotoPreviewView extends ImageView {

    public interface DownListener {
        void onDown();
    }

    private DownListener downListener;

    public PhotoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setPhoto(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Back to the whole photo fitted to the view. */
    public void resetScale() {
        setImageMatrix(new Matrix());
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setDownListner(DownListener listener) {
        this.downListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && downListener != null) {
            downListener.onDown();
        }
        return super.onTouchEvent(event);
    }
}
