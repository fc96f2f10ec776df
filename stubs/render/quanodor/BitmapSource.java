package quanodor;

import android.graphics.Bitmap;

/** Stand-in for the renderer library's bitmap input node: the start of a filter graph. */
public class BitmapSource extends FilterData {
    private Bitmap bitmap;

    public BitmapSource(Object context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void render() {
        if (bitmap != null) {
            receive(bitmap);
        }
    }

    @Override
    public void release() {
        super.release();
        bitmap = null;
    }
}
