package quanodor;

import android.graphics.Bitmap;

/** Stand-in for the renderer library's read-back node: keeps a copy of the picture it receives. */
public class BitmapOutput extends FilterData {
    public interface Callback {
        void onBitmapAvailable(Bitmap bitmap);
    }

    private final Callback callback;
    private Bitmap result;

    public BitmapOutput(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void receive(Bitmap bitmap) {
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (callback != null) {
            callback.onBitmapAvailable(result);
        }
    }

    public Bitmap readBitmap() {
        return result;
    }

    @Override
    public void release() {
        super.release();
        result = null;
    }
}
