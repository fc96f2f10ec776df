/*
 * Draws a placeholder: a light grey fill the size of the bounds with a default placeholder image
 * centred on it. The picture is rendered into a cached bitmap on each bounds change, or lazily on
 * the first draw. That bitmap is then drawn at the canvas origin with the shared paint, so
 * setAlpha and setColorFilter apply to the whole cached image.
 */
package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fennomex.camera.lite.ad.R;

public class PlaceholderDrawable extends Drawable {

    // 新建一个Paint, 用于绘制Bitmap.
    private Paint paint = new Paint();
    /**
     * An offscreen canvas that is reused; renderPlaceholder points it at each new cached bitmap.
     */
    private Canvas canvas = new Canvas();
    private Bitmap cachedBitmap;
    private Context context;

    public PlaceholderDrawable(Context context) {
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Renders lazily when no bitmap exists yet. With empty bounds the bitmap stays null and
        // nothing is drawn.
        if (cachedBitmap == null) {
            renderPlaceholder(getBounds());
        }

        if (cachedBitmap == null) {
            return;
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
    }

    private void renderPlaceholder(Rect bounds) {
        if (bounds == null || bounds.isEmpty()) {
            return;
        }

        // The old bitmap is recycled before it is replaced, so only one cached bitmap is held at a
        // time.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        // The fill below uses these bounds sizes even when the fallback bitmap has a different
        // size.
        float width = bounds.width();
        float height = bounds.height();
        try {
            try {
                cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                        Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                // Invalid bounds: fall back to 80% of the screen width at a 1.91:1 ratio.
                int size = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
                // For a display 1080 pixels wide this gives 864 by 452.
                cachedBitmap = Bitmap.createBitmap(size, (int) (size / 1.91), Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable e) {
            // ignore
        }

        if (cachedBitmap == null) {
            return;
        }

        canvas.setBitmap(cachedBitmap);
        Bitmap unsharedBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.default_placeholder);

        if (unsharedBitmap == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#F2F2F2"));

        canvas.drawRect(0, 0, width, height, paint);

        int placeHolderWidth = unsharedBitmap.getWidth() ;
        int placeHolderHeight = unsharedBitmap.getHeight();
        // For example, with bounds of 400 by 300 and a 100 by 80 image, x is 150.0 and y is 110. y
        // uses integer division, so an odd difference rounds toward zero.
        float x = (width - placeHolderWidth) / 2.0f;
        int y = (((int) height) - placeHolderHeight) / 2;
        canvas.drawBitmap(unsharedBitmap, x, y, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        renderPlaceholder(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The grey fill is fully opaque and covers the whole drawn area.
        return PixelFormat.OPAQUE;
    }
}
